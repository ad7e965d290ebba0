/*
 * Stores one Guess and writes its number, 1 to 3, as the data value. The parser turns that number
 * back into a Guess through fromValue.
 */
package net.eltatra.doctor.session.extension;

import com.alibaba.fastjson.JSONObject;

/** A throw of rock, scissors or paper. */
public class GuessAttachment extends CustomAttachment {

    public enum Guess {
        ROCK(1, "石头"), SCISSORS(2, "剪刀"), PAPER(3, "布");

        /**
         * This is the number written in the data. desc is the label that getDesc returns.
         */
        private final int value;
        private final String desc;

        Guess(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * A linear search over the three values. For example, 2 gives SCISSORS, and any number
         * outside 1 to 3 gives null.
         */
        static Guess fromValue(int value) {
            for (Guess guess : values()) {
                if (guess.value == value) {
                    return guess;
                }
            }
            return null;
        }
    }

    private final Guess value;

    public GuessAttachment(Guess value) {
        super(TYPE_GUESS);
        this.value = value;
    }

    public Guess getValue() {
        return value;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        // The number is written, not the name, so the order of the constants may change but their
        // numbers must not.
        data.put("value", value.value);
        return data;
    }
}
