/*
 * A named item sortable by spelling. setName also stores CharacterParser's spelling of the name in
 * spell, and getLetters derives a cached section letter and the upper-case full spelling that
 * PinyinComparator compares. The id is carried along untouched.
 */
package net.eltatra.doctor.bean;

import java.util.Locale;

import net.eltatra.doctor.util2.CharacterParser;
import net.eltatra.doctor.util2.StringUtils;

public class NameSpellItem implements PinyinSortable {
    private String id;
    private String letters;
    private String spell;
    private String name;

    /**
     * Filled only inside getLetters, because its setter is private.
     */
    private String pingString;

    private void setPingString(String pingString) {
        this.pingString = pingString;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getLetters() {
        if (StringUtils.isNotBlank(letters)) {
            return letters;
        } else {
            // The whole spelling is kept in pingString, so items sharing an initial are
            // still ordered by the rest of their spelling.
            String letterPing = CharacterParser.getInstance().getSpell(name)
                    .toUpperCase(Locale.CHINA);
            setPingString(letterPing);
            // name must give a non-empty spelling, since charAt(0) is read without a length check;
            // "CHEN" gives "C", and a spelling starting outside A-Z gives "#".
            if (String.valueOf(letterPing.charAt(0)).matches("[A-Z]")) {
                this.letters = String.valueOf(letterPing.charAt(0));
            } else {
                this.letters = "#";
            }
            return this.letters;
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPingString() {
        return pingString;
    }

    public String getSpell() {
        return spell;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A non-blank value set here is returned by getLetters as is, and getLetters then does not
     * fill pingString.
     */
    public void setLetters(String letters) {
        this.letters = letters;
    }

    public void setName(String name) {
        this.name = name;
        // spell is recomputed on every setName so it follows the current name; a later setSpell
        // call can overwrite it.
        this.setSpell(CharacterParser.getInstance().getSpell(name));
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

}
