/*
 * Lists every supported card type with a display name and a numeric index, and converts back from
 * either value. toString returns the display name, so typeForName must be given that text and not
 * the constant name. Both lookups scan values() in order and return null when nothing matches.
 * getTimecardTypes and getBoxRentalTypes split all 23 constants between them with no overlap.
 */
package com.dordatec.android.timecardbuddyfree.templates;

public enum TemplateType {
    EASE("EASE Payroll", 101),
    EP("Entertainment Partners", 102),
    EPCANADA("EP Canada", 103),
    EPBOX("EP Box Rental", 104),
    PIXPAY("Pixpay",105),
    CAPS("CAPS", 106),
    CAPSBOX("CAPS Box Rental", 107),
    CASTANDCREW("Cast & Crew", 108),
    CCCANADA("C&C Canada", 109),
    CCBOX("C&C Box Rental", 110),
    BTL("BTL", 111),
    MEDIA("Media Services", 112),
    GREENSLATE("Greenslate", 113),
    GREENSLATEBOX("Greenslate Box Rental", 114),
    BACKSTAGE("Backstage", 115),
    JACOBSON("Jacobson", 116),
    QUANTUM("Quantum", 117),
    JACOBSONBOX("Jacobson Box Rental", 118),
    MEDIABOX("Media Box Rental", 119),
    CAPSFEATURE("CAPS Feature", 120),
    EPPR("EP Puerto Rico", 121),
    GENERIC("Generic", 122),
    GENERICBOX("Generic Box Rental", 123)
    ;

    String name;
    /**
     * Runs from 101 to 123 in declaration order; each must stay unique, since typeForIndex returns
     * the first match.
     */
    int index;

    TemplateType(String name, int index) {
        this.name = name;
        this.index = index;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Case-sensitive match on the display name: typeForName("Generic") gives GENERIC, but
     * typeForName("GENERIC") prints a message and returns null, and so does a null argument.
     */
    public static TemplateType typeForName(String s) {
        for (TemplateType type : values()) {
            if (type.name.equals(s)) {
                return type;
            }
        }
        System.out.println("RETURNING NULL? " + s);
        return null;
    }

    public int getIndex() { return index; }

    public static TemplateType typeForIndex(int i) {
        for (TemplateType type : values()) {
            if (type.index == i) {
                return type;
            }
        }
        System.out.println("RETURNING NULL? " + i);
        return null;
    }

    /**
     * Builds a whole template through TemplateProvider on each call, so init must have run first.
     */
    public boolean hasDailyPage() {
        return TemplateProvider.getInstance().getTemplate(this).hasDailyPage();
    }

    /**
     * Returns a new array on each call, with GENERIC first rather than in declaration order.
     */
    public static TemplateType[] getTimecardTypes() {
        return new TemplateType[] {
                GENERIC,
                EASE,
                EP,
                EPCANADA,
                EPPR,
                PIXPAY,
                CAPS,
                CAPSFEATURE,
                CASTANDCREW,
                CCCANADA,
                BTL,
                MEDIA,
                GREENSLATE,
                BACKSTAGE,
                JACOBSON,
                QUANTUM
        };
    }

    public static TemplateType[] getBoxRentalTypes() {
        return new TemplateType[] {
                GENERICBOX,
                EPBOX,
                CAPSBOX,
                CCBOX,
                GREENSLATEBOX,
                JACOBSONBOX,
                MEDIABOX
        };
    }
}
