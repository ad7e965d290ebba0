/*
 * Holds a team's fixed fields, and isMyTeam looks up NimLocal's member list by team id on each
 * call.
 */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.NimLocal;

/** Stand-in for the NetEase NIM SDK: a team; its members are kept in NimLocal. */
public class Team {

    private final String id;
    private final String name;
    private final String extension;
    private final String creator;

    public Team(String id, String name, String extension, String creator) {
        this.id = id;
        this.name = name;
        this.extension = extension;
        this.creator = creator;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public String getCreator() {
        return creator;
    }

    public boolean isMyTeam() {
        return NimLocal.members(id).contains(NimLocal.account);
    }
}
