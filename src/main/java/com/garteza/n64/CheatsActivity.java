/*
 * Shows the current ROM's cheats as a multi-select list and keeps the user's choices per ROM.
 * parseCheatFile reads a plain-text cheat database and keeps only the block whose crc line matches
 * the ROM's CRC and country. It turns each cn/cd/code group into a Cheat through parseCodeOptions
 * and finishCheat. loadCheats applies saved selections from an XML .cht file in the config
 * directory to the parsed list. From onPause, when the dirty flag is set, saveCheats writes the
 * selected cheats and their resolved codes back to that file. The cheats field is shared by these
 * steps and must be filled before loadCheats or saveCheats runs.
 */
package com.garteza.n64;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class CheatsActivity extends ListActivity {

    /**
     * Parsed cheats for the current ROM; findCheat and saveCheats iterate it, so it must be
     * non-null before either runs.
     */
    ArrayList<Cheat> cheats;
    BaseAdapter adapter;
    /**
     * When true, onPause rewrites the cheat file and resets it to false.
     */
    boolean dirty;

    final Emulator emulator = Emulator.getInstance();
    /**
     * Field initializers run in declaration order, so emulator is already assigned when this
     * native name lookup runs.
     */
    private final File cheatFile = cheatFileFor(emulator.getRomGoodName());

    public static File cheatFileFor(String romGoodName) {
        return new File(AppDirectories.getConfigDir(), romGoodName + ".cht");
    }

    /**
     * Restores saved selections: for each cheat element, the name attribute picks the matching
     * parsed cheat and the option attribute is passed to its selectOption. Elements naming an
     * unknown cheat are skipped, and any error, including a missing file, is swallowed, which
     * leaves the remaining cheats untouched.
     */
    final void loadCheats() {
        BufferedInputStream in = null;

        try {
            in = new BufferedInputStream(new FileInputStream(cheatFile));

            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(in, "UTF-8");
 
            int event = xml.getEventType();
            while (event != XmlPullParser.END_DOCUMENT  ) {
                if (event == XmlPullParser.START_TAG) {
                    String tagName = xml.getName();
                    if (tagName.equals("cheat")) {

                        String cheatName = xml.getAttributeValue(null, "name");
                        String option = xml.getAttributeValue(null, "option");
                        Cheat cheat = findCheat(cheatName);
                        if (cheat != null) {
                            cheat.selectOption(option);
                        }
                    }
                }

                event = xml.next();
            }

        } catch (Exception e) {
            // Ignore errors
        } finally {
            try {
                if (in != null) { in.close(); }
            } catch (Exception e) {
                // Ignore errors
            }
        }
    }

    void showNote(Cheat cheat) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(cheat.description)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Called when a cheat's lines end, either at the next cn line or at the end of the block.
     * Copies the buffered codes and option lists into the Cheat's own arrays, because the caller
     * clears and reuses the lists for the next cheat. options and optionValues are not assigned
     * here when no ???? line supplied them.
     */
    private static void finishCheat(ArrayList<Cheat> cheats, Cheat cheat,
            ArrayList<Long> listCodes, ArrayList<String> listOpNames, ArrayList<Integer> listOpValues) {

        // If there were no valid code lines, discard cheat
        if (listCodes.size() == 0) { return; }

        // Convert array-lists to arrays
        cheat.codes = new long[listCodes.size()];
        for (int i = 0; i < cheat.codes.length; i++) {
            cheat.codes[i] = listCodes.get(i);
        }
        if (!listOpNames.isEmpty()) {
            cheat.options = new String[listOpNames.size()];
            listOpNames.toArray(cheat.options);
        }
        if (!listOpValues.isEmpty()) {
            cheat.optionValues = new int[listOpValues.size()];
            for (int i = 0; i < cheat.optionValues.length; i++) {
                cheat.optionValues[i] = listOpValues.get(i);
            }
        }
        cheats.add(cheat);
    }

    /**
     * Parses the option list after a ???? code, starting at offset, in the form
     * 0001:"One",0002:"Two", which adds values 1 and 2 and names One and Two. The closing quote is
     * the first one not preceded by a backslash, and each backslash-quote inside a name becomes a
     * plain quote. A missing quote throws NumberFormatException, which parseCheatFile treats as a
     * bad cheat. Parsing stops when no further colon or no later comma is found.
     */
    private static void parseCodeOptions(ArrayList<String> listOpNames,
            ArrayList<Integer> listOpValues, Cheat cheat, String line, int offset) {
        while (true) {
            int colon = line.indexOf(':', offset);
            if (colon < 0) { break; }

            // Each option is a 4-digit hex value, a colon and a quoted name
            int option = Integer.parseInt(line.substring(offset, offset + 4), 16);
            listOpValues.add(option);

            // Make sure strings are starting with quotes
            int quote1 = line.indexOf('"', colon + 1);
            if (quote1 < 0) { throw new NumberFormatException(); }
            int quote2 = quote1;
            boolean hasExtraQuotes = false;
            while (true) {
                quote2 = line.indexOf('"', quote2 + 1);
                if ((quote2 < 0) || (line.charAt(quote2 - 1) != '\\')) { break; }
                hasExtraQuotes = true;
            }
            if (quote2 < 0) { throw new NumberFormatException(); }
            String name = line.substring(quote1 + 1, quote2);
            if (hasExtraQuotes) {
                name = name.replace("\\\"", "\"");
            }
            listOpNames.add(name);

            offset = quote2 + 1;
            int comma = line.indexOf(',', offset);
            if (comma >= 0) {
                offset = comma + 1;
            } else {
                break;
            }
        }
    }

    /**
     * Linear search that returns the first cheat whose name equals the given one, or null if none
     * does.
     */
    private Cheat findCheat(String name) {
        Iterator<Cheat> i = cheats.iterator();
        while (i.hasNext()) {
            Cheat c = i.next();
            if (c.name.equals(name)) {
                return c;
            }
        }

        return null;
    }

    /**
     * Builds the lookup key from the ROM's CRC and country; for example, crc 0x0000000100000002
     * with country 69 gives 00000001-00000002-C:45. Lines before the matching crc line are
     * ignored, and the method returns null when no crc line matches.
     */
    static ArrayList<Cheat> parseCheatFile(InputStream stream, long crc, int countryCode) throws IOException {
        final String key = String.format("%08X-%08X-C:%X",
                                         crc >>> 32,
                                         crc & 0xFFFFFFFFL,
                                         countryCode);

        // Stays null until the matching crc line is seen and then serves as the in-block flag for
        // every later line.
        ArrayList<Cheat> cheats = null;

        Cheat cheat = null;
        ArrayList<Long> listCodes = new ArrayList<Long>();
        ArrayList<String> listOpNames = new ArrayList<String>();
        ArrayList<Integer> listOpValues = new ArrayList<Integer>();

        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        String line;
        while ((line = br.readLine()) != null) {
            // Trim whitespace
            line = line.trim();

            // Handle comments
            if ((line.length() == 0) || line.startsWith("#") || line.startsWith("//")) {
                continue;
            }

            // Look for the CRC declaration of this ROM; stop at the next one after it
            if (line.startsWith("crc ")) {
                // A crc line that comes after the match ends this ROM's block.
                if (cheats != null) { break; }
                if (line.substring(4).equals(key)) {
                    cheats = new ArrayList<Cheat>(64);
                }
                continue;
            }

            if (cheats == null) { continue; }

            // Handle name declarations
            if (line.startsWith("cn ")) {
                // Flush the previous cheat before starting a new one; the shared lists are then
                // reset for the new cheat.
                if (cheat != null) {
                    finishCheat(cheats, cheat, listCodes, listOpNames, listOpValues);
                }
                listCodes.clear();
                listOpNames.clear();
                listOpValues.clear();
                cheat = new Cheat();
                cheat.name = line.substring(3);
                continue;
            }

            // If there is no cheat name buffered, skip this (invalid string)
            if (cheat == null) { continue; }

            // Handle description declarations
            if (line.startsWith("cd ")) {
                cheat.description = line.substring(3);
                continue;
            }

            try {
                // A code line is eight hex digits, one separator character, then four hex digits
                // or ????. For 80012345 0064, codeHigh is 0x80012345 and codeLow is 0x64, which
                // are packed below as 0x0000006480012345.
                long codeHigh = Long.parseLong(line.substring(0, 8), 16);
                int codeLow = 0;

                String s = line.substring(9, 13);
                if (!s.equals("????")) {
                    codeLow = Integer.parseInt(s, 16);
                } else {
                    // Only one ???? line is allowed per cheat, and a second one throws so the
                    // cheat is dropped. codeIndex records which code's value the chosen option
                    // replaces, and 0 is stored as that code's value.
                    if (cheat.codeIndex != -1) { throw new NumberFormatException(); }
                    cheat.codeIndex = listCodes.size();

                    parseCodeOptions(listOpNames, listOpValues, cheat, line, 14);
                }

                long code = codeHigh | (((long) codeLow) << 32);
                listCodes.add(code);
            } catch (Exception e) {
                Log.w("Cheats", "Error parsing cheat code: " + cheat.name);
                // With cheat set to null, every following line up to the next cn line is skipped,
                // and the partial cheat never reaches finishCheat.
                cheat = null;
            }
        }

        // The last cheat of the block has no following cn line to flush it, so it is flushed here.
        if (cheat != null) {
            finishCheat(cheats, cheat, listCodes, listOpNames, listOpValues);
        }

        return cheats;
    }

    /**
     * Writes one cheat element per selected cheat, adding the chosen option name when the cheat
     * has options and each code as address-and-value text. Errors are printed and otherwise
     * ignored.
     */
    private void saveCheats() {
        BufferedOutputStream out = null;

        try {
            out = new BufferedOutputStream(new FileOutputStream(cheatFile));

            XmlSerializer xml = Xml.newSerializer();

            try {
                xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            } catch (IllegalStateException e) {
                // This may occur if the serializer doesn't support pretty printing. Consume it and
                // continue
            }

            xml.setOutput(out, "UTF-8");
            xml.startDocument(null, null);
            xml.startTag(null, "cheats");
            Iterator<Cheat> i = cheats.iterator();

            while (i.hasNext()) {
                Cheat cheat = i.next();
                // A negative selectedOption means the cheat is off, so it is not written.
                if (cheat.selectedOption < 0) { continue; }

                xml.startTag(null, "cheat");
                xml.attribute(null, "name", cheat.name);
                if (cheat.options != null) {
                    xml.attribute(null, "option", cheat.options[cheat.selectedOption]);
                }

                for (int j = 0; j < cheat.codes.length; j++) {
                    // Undoes the packing from parseCheatFile: the low 32 bits hold the eight-digit
                    // part and the high bits the four-digit value, so 0x0000006480012345 is
                    // written as 80012345 0064. At codeIndex, the stored value is replaced by the
                    // chosen option's value.
                    int lower = (int) cheat.codes[j];
                    int upper = (int) (cheat.codes[j] >> 32);
                    if (cheat.codeIndex == j) {
                        upper = cheat.optionValues[cheat.selectedOption];
                    }

                    xml.startTag(null, "code");
                    xml.text(String.format("%08X %04X", lower, upper));
                    xml.endTag(null, "code");
                }
                xml.endTag(null, "cheat");
            }

            xml.endTag(null, "cheats");
            xml.endDocument();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) { out.close(); }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Offers the cheat's options as a single-choice list with the current selection checked; a
     * selectedOption of -1 leaves no item checked.
     */
    void showOptions(Cheat cheat) {
        CheatOptionListener optionListener = new CheatOptionListener(this, cheat);
        CheatDisableListener disableListener = new CheatDisableListener(this, cheat);

        new AlertDialog.Builder(this)
                .setTitle(R.string.options)
                .setSingleChoiceItems(cheat.options, cheat.selectedOption, optionListener)
                .setPositiveButton(R.string.clear_selection, disableListener)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cheat_list);

        ListView view = getListView();
        // Multiple-choice mode lets several cheats be checked at once.
        view.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        view.setOnItemClickListener(new CheatClickListener(this));
        view.setOnItemLongClickListener(new CheatLongClickListener(this));

        new CheatLoadTask(this).execute();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The flag is cleared before writing, so a failed save is not retried until dirty is set
        // again.
        if (dirty) {
            dirty = false;
            saveCheats();
        }
    }
}
