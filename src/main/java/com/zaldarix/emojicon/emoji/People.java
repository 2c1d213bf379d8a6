/*
 * Holds the people emoji as a fixed array that is built once, when the class loads. Each entry is
 * made from one code point by Emojicon.fromCodePoint. Every entry therefore has icon 0 and value
 * 0, so BaseEmojiAdapter draws each one as text with no drawable. Entries keep the array's order,
 * written five to a source line.
 */
package com.zaldarix.emojicon.emoji;

/**
 * 人物表情：表情符号（U+1F600-U+1F64F）和人体部位、手势（U+1F440-U+1F453），共100个，
 * 表情面板每页20个
 */
public class People {

    /**
     * Indices 0 to 79 hold 0x1F600 through 0x1F64F in order, and indices 80 to 99 hold 0x1F440
     * through 0x1F453. A code point c in the first run sits at index c - 0x1F600, so 0x1F60A is at
     * 10. With 20 per page, 0x1F64F at index 79 closes the fourth page and 0x1F440 at index 80
     * opens the fifth. The array reference is final, but its slots can still be reassigned, and
     * every user of DATA shares the same Emojicon objects. Each entry's string is a two-char
     * surrogate pair, because every code point is above 0xFFFF.
     */
    public static final Emojicon[] DATA = new Emojicon[]{
            Emojicon.fromCodePoint(0x1F600), Emojicon.fromCodePoint(0x1F601), Emojicon.fromCodePoint(0x1F602), Emojicon.fromCodePoint(0x1F603), Emojicon.fromCodePoint(0x1F604),
            Emojicon.fromCodePoint(0x1F605), Emojicon.fromCodePoint(0x1F606), Emojicon.fromCodePoint(0x1F607), Emojicon.fromCodePoint(0x1F608), Emojicon.fromCodePoint(0x1F609),
            Emojicon.fromCodePoint(0x1F60A), Emojicon.fromCodePoint(0x1F60B), Emojicon.fromCodePoint(0x1F60C), Emojicon.fromCodePoint(0x1F60D), Emojicon.fromCodePoint(0x1F60E),
            Emojicon.fromCodePoint(0x1F60F), Emojicon.fromCodePoint(0x1F610), Emojicon.fromCodePoint(0x1F611), Emojicon.fromCodePoint(0x1F612), Emojicon.fromCodePoint(0x1F613),
            Emojicon.fromCodePoint(0x1F614), Emojicon.fromCodePoint(0x1F615), Emojicon.fromCodePoint(0x1F616), Emojicon.fromCodePoint(0x1F617), Emojicon.fromCodePoint(0x1F618),
            Emojicon.fromCodePoint(0x1F619), Emojicon.fromCodePoint(0x1F61A), Emojicon.fromCodePoint(0x1F61B), Emojicon.fromCodePoint(0x1F61C), Emojicon.fromCodePoint(0x1F61D),
            Emojicon.fromCodePoint(0x1F61E), Emojicon.fromCodePoint(0x1F61F), Emojicon.fromCodePoint(0x1F620), Emojicon.fromCodePoint(0x1F621), Emojicon.fromCodePoint(0x1F622),
            Emojicon.fromCodePoint(0x1F623), Emojicon.fromCodePoint(0x1F624), Emojicon.fromCodePoint(0x1F625), Emojicon.fromCodePoint(0x1F626), Emojicon.fromCodePoint(0x1F627),
            Emojicon.fromCodePoint(0x1F628), Emojicon.fromCodePoint(0x1F629), Emojicon.fromCodePoint(0x1F62A), Emojicon.fromCodePoint(0x1F62B), Emojicon.fromCodePoint(0x1F62C),
            Emojicon.fromCodePoint(0x1F62D), Emojicon.fromCodePoint(0x1F62E), Emojicon.fromCodePoint(0x1F62F), Emojicon.fromCodePoint(0x1F630), Emojicon.fromCodePoint(0x1F631),
            Emojicon.fromCodePoint(0x1F632), Emojicon.fromCodePoint(0x1F633), Emojicon.fromCodePoint(0x1F634), Emojicon.fromCodePoint(0x1F635), Emojicon.fromCodePoint(0x1F636),
            Emojicon.fromCodePoint(0x1F637), Emojicon.fromCodePoint(0x1F638), Emojicon.fromCodePoint(0x1F639), Emojicon.fromCodePoint(0x1F63A), Emojicon.fromCodePoint(0x1F63B),
            Emojicon.fromCodePoint(0x1F63C), Emojicon.fromCodePoint(0x1F63D), Emojicon.fromCodePoint(0x1F63E), Emojicon.fromCodePoint(0x1F63F), Emojicon.fromCodePoint(0x1F640),
            Emojicon.fromCodePoint(0x1F641), Emojicon.fromCodePoint(0x1F642), Emojicon.fromCodePoint(0x1F643), Emojicon.fromCodePoint(0x1F644), Emojicon.fromCodePoint(0x1F645),
            Emojicon.fromCodePoint(0x1F646), Emojicon.fromCodePoint(0x1F647), Emojicon.fromCodePoint(0x1F648), Emojicon.fromCodePoint(0x1F649), Emojicon.fromCodePoint(0x1F64A),
            Emojicon.fromCodePoint(0x1F64B), Emojicon.fromCodePoint(0x1F64C), Emojicon.fromCodePoint(0x1F64D), Emojicon.fromCodePoint(0x1F64E), Emojicon.fromCodePoint(0x1F64F),
            Emojicon.fromCodePoint(0x1F440), Emojicon.fromCodePoint(0x1F441), Emojicon.fromCodePoint(0x1F442), Emojicon.fromCodePoint(0x1F443), Emojicon.fromCodePoint(0x1F444),
            Emojicon.fromCodePoint(0x1F445), Emojicon.fromCodePoint(0x1F446), Emojicon.fromCodePoint(0x1F447), Emojicon.fromCodePoint(0x1F448), Emojicon.fromCodePoint(0x1F449),
            Emojicon.fromCodePoint(0x1F44A), Emojicon.fromCodePoint(0x1F44B), Emojicon.fromCodePoint(0x1F44C), Emojicon.fromCodePoint(0x1F44D), Emojicon.fromCodePoint(0x1F44E),
            Emojicon.fromCodePoint(0x1F44F), Emojicon.fromCodePoint(0x1F450), Emojicon.fromCodePoint(0x1F451), Emojicon.fromCodePoint(0x1F452), Emojicon.fromCodePoint(0x1F453),
    };
}
