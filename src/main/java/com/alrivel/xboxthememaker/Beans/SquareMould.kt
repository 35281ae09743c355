/*
 * Holds a default layout mould as hard-coded JSON text: author and mould names plus an Element
 * array of six entries. Each entry has a Name, a Type of either Square or Icon, and a Setting
 * object with left, top, right and bottom bounds, a hex color and an alpha. Most entries also set
 * a radius, and the two Icon entries carry a Src image address. These keys line up with Square's
 * name, type, bound, color, alpha, radius and src fields.
 */
package com.alrivel.xboxthememaker.Beans

/**
 * The class has no state or methods beyond the one string, so every instance exposes the same
 * text.
 */
class SquareMould {
    /**
     * Bounds are right and bottom edges, not sizes: BigIcon spans 982 − 194 = 788 across and 1294
     * − 391 = 903 down, and Line's top 1330 and bottom 1333 make a strip 3 units tall. Several
     * bounds are fractional, such as 1044.31, though Square stores Int positions. Radius is a
     * quoted string while the other numbers are bare, so any reader of this text must convert
     * both. Alpha values run from 80 to 255.
     */
    val DefaultMould = "\t\t{\n" +
            "\t\t\t\t\"AuthorName\":\"SampleAuthor\",\n" +
            "\t\t\t\t\"MouldName\":\"Classic\",\n" +
            "\t\t\t\t\"Element\":[\n" +
            "\t\t\t\t\t{\n" +
            "\t\t\t\t\t\t\"Name\":\"BigIcon\",\n" +
            "\t\t\t\t\t\t\"Type\":\"Square\",\n" +
            "\t\t\t\t\t\t\"Setting\":{\n" +
            "\t\t\t\t\t\t\t\"left\":194,\n" +
            "\t\t\t\t\t\t\t\"top\":391,\n" +
            "\t\t\t\t\t\t\t\"right\":982,\n" +
            "\t\t\t\t\t\t\t\"bottom\":1294,\n" +
            "\t\t\t\t\t\t\t\"color\":\"#121212\",\n" +
            "\t\t\t\t\t\t\t\"alpha\":255\n" +
            "\t\t\t\t\t\t}\n" +
            "\t\t\t\t\t},\n" +
            "\t\t\t\t\t{\n" +
            "\t\t\t\t\t\t\"Name\":\"LittleIcon\",\n" +
            "\t\t\t\t\t\t\"Type\":\"Square\",\n" +
            "\t\t\t\t\t\t\"Setting\":{\n" +
            "\t\t\t\t\t\t\t\"left\":1044.31,\n" +
            "\t\t\t\t\t\t\t\"top\":850.59,\n" +
            "\t\t\t\t\t\t\t\"right\":3657.69,\n" +
            "\t\t\t\t\t\t\t\"bottom\":1908.39,\n" +
            "\t\t\t\t\t\t\t\"color\":\"#f3fbfc\",\n" +
            "\t\t\t\t\t\t\t\"alpha\":80\n" +
            "\t\t\t\t\t\t}\n" +
            "\t\t\t\t\t},\n" +
            "\t\t\t\t\t{\n" +
            "\t\t\t\t\t\t\"Name\":\"TimeZone\",\n" +
            "\t\t\t\t\t\t\"Type\":\"Square\",\n" +
            "\t\t\t\t\t\t\"Setting\":{\n" +
            "\t\t\t\t\t\t\t\"left\":2984.53,\n" +
            "\t\t\t\t\t\t\t\"top\":86.78 ,\n" +
            "\t\t\t\t\t\t\t\"right\":3684.99,\n" +
            "\t\t\t\t\t\t\t\"bottom\":316.23,\n" +
            "\t\t\t\t\t\t\t\"color\":\"#f3fbfc\",\n" +
            "\t\t\t\t\t\t\t\"alpha\":80,\n" +
            "\t\t\t\t\t\t\t\"radius\":\"113.27\"\n" +
            "\t\t\t\t\t\t}\n" +
            "\t\t\t\t\t},\n" +
            "\t\t\t\t\t{\n" +
            "\t\t\t\t\t\t\"Name\":\"Line\",\n" +
            "\t\t\t\t\t\t\"Type\":\"Square\",\n" +
            "\t\t\t\t\t\t\"Setting\":{\n" +
            "\t\t\t\t\t\t\t\"left\":1133 ,\n" +
            "\t\t\t\t\t\t\t\"top\":1330 ,\n" +
            "\t\t\t\t\t\t\t\"right\":3599,\n" +
            "\t\t\t\t\t\t\t\"bottom\":1333,\n" +
            "\t\t\t\t\t\t\t\"color\":\"#f3fbfc\",\n" +
            "\t\t\t\t\t\t\t\"alpha\":240,\n" +
            "\t\t\t\t\t\t\t\"radius\":\"113.27\"\n" +
            "\t\t\t\t\t\t}\n" +
            "\t\t\t\t\t},\n" +
            "\t\t\t\t\t{\n" +
            "\t\t\t\t\t\t\"Name\":\"XboxIcon\",\n" +
            "\t\t\t\t\t\t\"Type\":\"Icon\",\n" +
            "\t\t\t\t\t\t\"Setting\":{\n" +
            "\t\t\t\t\t\t\t\"Src\":\"https://www.pngfind.com/pngs/b/4-48824_website-logo-png.png\",\n" +
            "\t\t\t\t\t\t\t\"left\":231,\n" +
            "\t\t\t\t\t\t\t\"top\":422 ,\n" +
            "\t\t\t\t\t\t\t\"right\":438,\n" +
            "\t\t\t\t\t\t\t\"bottom\":484,\n" +
            "\t\t\t\t\t\t\t\"color\":\"#f3fbfc\",\n" +
            "\t\t\t\t\t\t\t\"alpha\":255,\n" +
            "\t\t\t\t\t\t\t\"radius\":\"55\"\n" +
            "\t\t\t\t\t\t}\n" +
            "\t\t\t\t\t},\n" +
            "\t\t\t\t\t{\n" +
            "\t\t\t\t\t\t\"Name\":\"TimeIcon\",\n" +
            "\t\t\t\t\t\t\"Type\":\"Icon\",\n" +
            "\t\t\t\t\t\t\"Setting\":{\n" +
            "\t\t\t\t\t\t\t\"Src\":\"https://www.freepnglogos.com/download/2492\",\n" +
            "\t\t\t\t\t\t\t\"left\":3046,\n" +
            "\t\t\t\t\t\t\t\"top\":136 ,\n" +
            "\t\t\t\t\t\t\t\"right\":3182,\n" +
            "\t\t\t\t\t\t\t\"bottom\":267,\n" +
            "\t\t\t\t\t\t\t\"color\":\"#f3fbfc\",\n" +
            "\t\t\t\t\t\t\t\"alpha\":180,\n" +
            "\t\t\t\t\t\t\t\"radius\":\"55\"\n" +
            "\t\t\t\t\t\t}\n" +
            "\t\t\t\t\t}\n" +
            "\t\t\t\t]\n" +
            "\t\t}"
}
