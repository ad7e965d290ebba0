package net.eltatra.doctor.manager;

import java.io.File;

import net.eltatra.doctor.util.FileUtils;

/** The old face of {@link FileUtils}'s folders. */
public class DirectoryManager {

	public enum DIR {
		IMAGE, VOICE
	}

	public static File getDirectory(DIR dir) {
		return FileUtils.getDirectory(FileUtils.DirectoryType.valueOf(dir.name()));
	}
}
