package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import multime.MultiME;

/**
 * Form that lets the user pick a country and saves the chosen name under the "country" key when OK
 * is pressed.
 */
public final class h extends Form implements CommandListener {


    /**
     * Keyed by the exact strings in countryNames, so the list entries and these keys must match
     * character for character. A name with no put here gives null from get.
     */
    public Hashtable offersByCountry = new Hashtable();
    private ChoiceGroup countryChoice = new ChoiceGroup("Choose your country:", ChoiceGroup.EXCLUSIVE);
    private static String[] countryNames;
    private Command okCommand = new Command("OK", Command.ITEM, 0);
    private DemoShellActivator shellActivator;

    static {
        MultiME.classLoaded("h");
        // Order here is the order shown on screen, and the same strings end up as the saved value.
        // Keep this list identical to the one in staticClinitSuperClone.
        countryNames = new String[] { 
            "ABKHAZIA",
            "ALBANIA",
            "ARGENTINA",
            "ARMENIA",
            "AUSTRALIA",
            "AUSTRIA",
            "AZERBAIJAN",
            "BELARUS",
            "BELGIUM",
            "BOLIVIA",
            "BOSNIA AND HERZEGOVINA",
            "BULGARIA",
            "CAMBODIA",
            "CANADA",
            "CHILI",
            "CHINA",
            "COLUMBIA",
            "CROATIA",
            "CZECH",
            "DENMARK",
            "ECUADOR",
            "EGYPT",
            "ESTONIA",
            "FINLAND",
            "FRANCE",
            "GEORGIA",
            "GERMANY",
            "GREECE",
            "HUNGARY",
            "IRLAND",
            "ISRAEL",
            "ITALY",
            "KAZAKHSTAN",
            "KOSOVO",
            "KYRGYZSTAN",
            "LATVIA",
            "LITVA",
            "LUXEMBOURG",
            "MACEDONIA",
            "MEXICO",
            "MOLDOVA",
            "MONTENEGRO",
            "MOROCCO",
            "NETHERLANDS",
            "NEW ZEALAND",
            "NIGERIA",
            "NORWAY",
            "PERU",
            "POLAND",
            "PORTUGAL",
            "ROMANIA",
            "RUSSIA",
            "SAUDI ARAVIA",
            "SERBIA",
            "SLOVAKIA",
            "SLOVENIA",
            "SOUTH AFRICA",
            "SPAIN",
            "SWEDEN",
            "SWITZERLAND",
            "TAJIKISTAN",
            "TURKEY",
            "UK",
            "UKRAINE",
            "USA",
            "UZBEKISTAN",
            "VENEZUELA"};
    }

    /**
     * Builds the offer table, then the choice list. Both steps must run before the form is shown.
     */
    public h(DemoShellActivator shellActivator) {
        super("");
        this.shellActivator = shellActivator;
        // Hashtable.put replaces any earlier value, so a duplicate key here keeps only its last
        // offer.
        offersByCountry.put("RUSSIA", new ProductOffer("8926", "dgame", "135 РУБ", true));
        offersByCountry.put("USA", new ProductOffer("97605", "RRR dgame", "1.99 USD", false));
        offersByCountry.put("ABKHAZIA", new ProductOffer("8926", "dgame", "135 RUB", false));
        offersByCountry.put("AZERBAIJAN", new ProductOffer("3304", "RR dgame", "5.89 AZN", false));
        offersByCountry.put("BELARUS", new ProductOffer("8926", "dgame", "11409.75 БР", true));
        offersByCountry.put("MOLDOVA", new ProductOffer("1045", "dgame", "4.99 USD", false));
        offersByCountry.put("UKRAINE", new ProductOffer("8404", "dgame", "40 ГР", true));
        offersByCountry.put("KAZAKHSTAN", new ProductOffer("8385", "dgame", "599 KZT", false));
        offersByCountry.put("ARMENIA", new ProductOffer("1003", "RR dgame", "1000 AMD", false));
        offersByCountry.put("GEORGIA", new ProductOffer("4145", "dgame", "8.5 GEL", false));
        offersByCountry.put("KYRGYZSTAN", new ProductOffer("8883", "RR dgame", "200 KGS", false));
        offersByCountry.put("LATVIA", new ProductOffer("1897", "5FF dgame", "2.58 LVL", false));
        offersByCountry.put("LITVA", new ProductOffer("1337", "5FF dgame", "10.01 LTL", false));
        offersByCountry.put("TAJIKISTAN", new ProductOffer("8926", "dgame", "5.39 USD", false));
        offersByCountry.put("UZBEKISTAN", new ProductOffer("8385", "dgame", "5.0 USD", false));
        offersByCountry.put("ESTONIA", new ProductOffer("13017", "FF dgame", "50 EEK", false));
        offersByCountry.put("AUSTRALIA", new ProductOffer("19995577", "RRR dgame", "4 AUD", false));
        offersByCountry.put("AUSTRIA", new ProductOffer("0900506506", "RRR dgame", "2 EUR", false));
        offersByCountry.put("ALBANIA", new ProductOffer("15191", "RRR dgame", "120 ALL", false));
        offersByCountry.put("ARGENTINA", new ProductOffer("55567", "KEY RRR dgame", "4 ARS", false));
        offersByCountry.put("BELGIUM", new ProductOffer("3907", "RRR dgame", "3 EUR", false));
        offersByCountry.put("BULGARIA", new ProductOffer("1961", "RRR dgame", "4.8 BGN", false));
        offersByCountry.put("BOLIVIA", new ProductOffer("636", "KEY RRR dgame", "8.85 BOB", false));
        offersByCountry.put("BOSNIA AND HERZEGOVINA", new ProductOffer("091810700", "RRR dgame", "1.2 EUR", false));
        offersByCountry.put("UK", new ProductOffer("81404", "RRR dgame", "1.5 GBP", false));
        offersByCountry.put("HUNGARY", new ProductOffer("1784", "RRR dgame", "300 HUF", false));
        offersByCountry.put("VENEZUELA", new ProductOffer("7766", "KEY RRR dgame", "3.1 VEB", false));
        offersByCountry.put("GERMANY", new ProductOffer("81130", "FF dgame", "4.99 EUR", false));
        offersByCountry.put("GREECE", new ProductOffer("54540", "RRR dgame", "3.50 EUR", false));        
        offersByCountry.put("DENMARK", new ProductOffer("1273", "RRR dgame", "30 DKK", false));
        offersByCountry.put("EGYPT", new ProductOffer("93401", "RRR dgame", "3 EGP", false));
        offersByCountry.put("ISRAEL", new ProductOffer("5599", "12R dgame", "20.18 ILS", false));
        offersByCountry.put("IRLAND", new ProductOffer("57030", "RRR dgame", "2.5 EUR", false));
        offersByCountry.put("SPAIN", new ProductOffer("25522", "RRR dgame", "1.39 EUR", false));
        offersByCountry.put("ITALY", new ProductOffer("483233", "RRR dgame", "3.0 EUR", false));
        offersByCountry.put("CAMBODIA", new ProductOffer("3340", "RR dgame", "3.0 EUR", false));
        offersByCountry.put("CANADA", new ProductOffer("88188", "RRR dgame", "3.0 CAD", false));
        offersByCountry.put("CHINA", new ProductOffer("1066109833", "X GO RRR dgame", "1.0 CNY", false));
        offersByCountry.put("COLUMBIA", new ProductOffer("7766", "RRR dgame", "1.0 COP", false));        
        offersByCountry.put("KOSOVO", new ProductOffer("15191", "RRR dgame", "0.93 EUR", false));
        offersByCountry.put("LUXEMBOURG", new ProductOffer("64747", "RRR dgame", "1.5 EUR", false));
        offersByCountry.put("MACEDONIA", new ProductOffer("141991", "RRR dgame", "106.2 MKD", false));
        offersByCountry.put("MOROCCO", new ProductOffer("9089", "GO RRR dgame", "9.0 MAD", false));
        offersByCountry.put("MEXICO", new ProductOffer("7766", "KEY RRR dgame", "13.0 MXN", false));
        offersByCountry.put("NIGERIA", new ProductOffer("35810", "RRR dgame", "100 NGN", false));
        offersByCountry.put("NETHERLANDS", new ProductOffer("4999", "RRR dgame", "1.5 EUR", false));
        offersByCountry.put("NEW ZEALAND", new ProductOffer("4500", "RRR dgame", "5.2 NZD", false));
        offersByCountry.put("NORWAY", new ProductOffer("2227", "RRR dgame", "30 NOK", false));
        offersByCountry.put("PERU", new ProductOffer("7766", "KEY RRR dgame", "3.5 PEN", false));
        offersByCountry.put("POLAND", new ProductOffer("75550", "RRRR dgame", "6.1 PLN", false));
        offersByCountry.put("PORTUGAL", new ProductOffer("68999", "RRR dgame", "2.0 EUR", false));
        offersByCountry.put("ROMANIA", new ProductOffer("1288", "RRR dgame", "2.0 EUR", false));
        offersByCountry.put("SAUDI ARAVIA", new ProductOffer("81720", "RRR dgame", "5.0 SAR", false));
        offersByCountry.put("SERBIA", new ProductOffer("1553", "RRR dgame", "96 RSD", false));
        offersByCountry.put("SLOVAKIA", new ProductOffer("7604", "RRR dgame", "1.58 EUR", false));
        offersByCountry.put("SLOVENIA", new ProductOffer("3838", "RRR dgame", "1.99 EUR", false));        
        offersByCountry.put("TURKEY", new ProductOffer("2523", "GET RRR dgame", "0.7 TRY", false));
        offersByCountry.put("FINLAND", new ProductOffer("17159", "RRR dgame", "2.5 EUR", false));
        offersByCountry.put("FRANCE", new ProductOffer("81027", "RRR dgame", "1.5 EUR", false));
        offersByCountry.put("CROATIA", new ProductOffer("88108", "RRR dgame", "12.2 HRK", false));        
        offersByCountry.put("MONTENEGRO", new ProductOffer("14941", "RRR dgame", "0.6 EUR", false));        
        offersByCountry.put("CZECH", new ProductOffer("9030950", "RRR dgame", "50 CZK", false));        
        offersByCountry.put("CHILI", new ProductOffer("1123", "KEY RRR dgame", "630 CLP", false));
        offersByCountry.put("SWITZERLAND", new ProductOffer("543", "RRR dgame", "5.0 CHF", false));
        offersByCountry.put("SWEDEN", new ProductOffer("72702", "RRR dgame", "30 SEK", false));
        offersByCountry.put("ECUADOR", new ProductOffer("7722", "KEY RRR dgame", "1.25 USD", false));        
        offersByCountry.put("SOUTH AFRICA", new ProductOffer("42994", "RRR dgame", "30 ZAR", false));
        // Items are appended in array order, so a ChoiceGroup index equals the countryNames index.
        for (int i = 0; i < countryNames.length; ++i) {
            countryChoice.append(countryNames[i], null);
        }
        // An EXCLUSIVE group with at least one item always has exactly one selected, starting with
        // the first item. This means getSelectedIndex never returns -1 here.
        append(countryChoice);
        addCommand(okCommand);
        setCommandListener(this);
    }

    /**
     * Handles OK only when MultiME.previewCommandAction returns false. Any other command does
     * nothing here.
     */
    public final void commandAction(Command c, Displayable d) {
        if (!MultiME.previewCommandAction(this, c, d)){
          if (c == okCommand) {
              // Stores the visible item text, not the index, so a later lookup in offersByCountry
              // must use the same spelling. The country is saved before releaseExternalApp is
              // called.
              shellActivator.rmsManager.saveString("country", countryChoice.getString(countryChoice.getSelectedIndex()));
              shellActivator.releaseExternalApp();
          }
        }
    }

    // Repeats the static initialisation when MultiME restarts the class.
    public static void staticClinitSuperClone() {
        // The string passed must stay equal to this class's name, as in the static block.
        MultiME.classLoaded("h");
        // Must stay entry-for-entry equal to the static block's list. Otherwise a restarted class
        // shows different countries, and it may save names that have no offer.
        countryNames = new String[] { 
            "ABKHAZIA",
            "ALBANIA",
            "ARGENTINA",
            "ARMENIA",
            "AUSTRALIA",
            "AUSTRIA",
            "AZERBAIJAN",
            "BELARUS",
            "BELGIUM",
            "BOLIVIA",
            "BOSNIA AND HERZEGOVINA",
            "BULGARIA",
            "CAMBODIA",
            "CANADA",
            "CHILI",
            "CHINA",
            "COLUMBIA",
            "CROATIA",
            "CZECH",
            "DENMARK",
            "ECUADOR",
            "EGYPT",
            "ESTONIA",
            "FINLAND",
            "FRANCE",
            "GEORGIA",
            "GERMANY",
            "GREECE",
            "HUNGARY",
            "IRLAND",
            "ISRAEL",
            "ITALY",
            "KAZAKHSTAN",
            "KOSOVO",
            "KYRGYZSTAN",
            "LATVIA",
            "LITVA",
            "LUXEMBOURG",
            "MACEDONIA",
            "MEXICO",
            "MOLDOVA",
            "MONTENEGRO",
            "MOROCCO",
            "NETHERLANDS",
            "NEW ZEALAND",
            "NIGERIA",
            "NORWAY",
            "PERU",
            "POLAND",
            "PORTUGAL",
            "ROMANIA",
            "RUSSIA",
            "SAUDI ARAVIA",
            "SERBIA",
            "SLOVAKIA",
            "SLOVENIA",
            "SOUTH AFRICA",
            "SPAIN",
            "SWEDEN",
            "SWITZERLAND",
            "TAJIKISTAN",
            "TURKEY",
            "UK",
            "UKRAINE",
            "USA",
            "UZBEKISTAN",
            "VENEZUELA"};
    }

    /**
     * Nothing to clear: countryNames is rebuilt in full by staticClinitSuperClone.
     */
    public static void staticSuperCleaningRoutine() {}
}
