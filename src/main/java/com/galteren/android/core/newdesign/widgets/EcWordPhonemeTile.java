package com.galteren.android.core.newdesign.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fills a container with one tile per phoneme of a word's IPA pronunciation. In speak mode the
 * tiles take the colour of the user's result for the word. A phoneme has a sound when the app has
 * a raw resource named ec_phoneme_ and the phoneme's name (IPA symbols spelled out).
 */
public class EcWordPhonemeTile {

    private static final String[] MULTI_CHAR_PHONEMES = {"eɪ", "aɪ", "ɔɪ", "əʊ", "aʊ", "ɪə", "eə", "ʊə", "tʃ", "dʒ"};
    private static final String IPA_SYMBOLS = "ɪʊəɜɒɔæʌɑθðʃʒŋː";
    private static final String[] IPA_SYMBOL_NAMES = {"ih", "uu", "schwa", "er", "o", "aw", "ae", "uh", "ah", "th", "dh", "sh", "zh", "ng", "long"};

    private final Context context;
    private final HorizontalScrollView scrollView;
    private final LinearLayout container;
    private final List<TextView> tiles = new ArrayList<TextView>();
    private final List<Integer> phonemeSoundIds = new ArrayList<Integer>();
    private final List<Integer> soundTileIndexes = new ArrayList<Integer>();

    public EcWordPhonemeTile(Context context, HorizontalScrollView scrollView, LinearLayout container,
                             EcConstants.ActivityType activityType, EcWord ecWord, EcSpokenWord ecSpokenWord) {
        this.context = context;
        this.scrollView = scrollView;
        this.container = container;
        int textColor = getTileTextColor(activityType, ecSpokenWord);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String phoneme : splitPhonemes(ecWord.getPronunciation())) {
            TextView tile = (TextView) inflater.inflate(R.layout.ec_phoneme_tile, container, false);
            tile.setText(phoneme);
            tile.setGravity(Gravity.CENTER);
            tile.setTextColor(textColor);
            container.addView(tile);
            int soundId = context.getResources().getIdentifier("ec_phoneme_" + soundName(phoneme), "raw", context.getPackageName());
            if (soundId != 0) {
                phonemeSoundIds.add(soundId);
                soundTileIndexes.add(tiles.size());
            }
            tiles.add(tile);
        }
    }

    /**
     * Splits an IPA pronunciation into phonemes: diphthongs and affricates stay whole, a length
     * mark stays with its vowel, stress marks and slashes are dropped. "ˈelɪfənt" gives
     * e, l, ɪ, f, ə, n, t.
     */
    static List<String> splitPhonemes(String pronunciation) {
        List<String> phonemes = new ArrayList<String>();
        if (pronunciation == null) {
            return phonemes;
        }
        String ipa = pronunciation.replaceAll("[/\\[\\]ˈˌ.\\s]", "");
        int i = 0;
        while (i < ipa.length()) {
            String phoneme = null;
            for (String multi : MULTI_CHAR_PHONEMES) {
                if (ipa.startsWith(multi, i)) {
                    phoneme = multi;
                    break;
                }
            }
            if (phoneme == null) {
                phoneme = ipa.substring(i, i + 1);
            }
            i += phoneme.length();
            if (i < ipa.length() && ipa.charAt(i) == 'ː') {
                phoneme += "ː";
                i++;
            }
            phonemes.add(phoneme);
        }
        return phonemes;
    }

    /**
     * Resource name of a phoneme's sound: its letters, with IPA symbols spelled out.
     */
    private static String soundName(String phoneme) {
        StringBuilder name = new StringBuilder();
        for (char c : phoneme.toCharArray()) {
            int index = IPA_SYMBOLS.indexOf(c);
            if (index >= 0) {
                name.append(IPA_SYMBOL_NAMES[index]);
            } else if (c >= 'a' && c <= 'z') {
                name.append(c);
            }
        }
        return name.toString().toLowerCase(Locale.US);
    }

    private int getTileTextColor(EcConstants.ActivityType activityType, EcSpokenWord ecSpokenWord) {
        int colorRes = R.color.text_85;
        if (activityType == EcConstants.ActivityType.DIALOG_SPEAK && ecSpokenWord != null) {
            if (ecSpokenWord.getEvaluation() == EcConstants.SpokenWordEvaluation.DELETION.getValue()) {
                colorRes = R.color.red_bar;
            } else if (ecSpokenWord.getStatus() == EcConstants.SpokenWordStatus.GOOD.getValue()) {
                colorRes = R.color.green_bar;
            } else {
                colorRes = R.color.yellow_bar;
            }
        }
        return context.getResources().getColor(colorRes);
    }

    public void clearPhonemeContainer() {
        container.removeAllViews();
        tiles.clear();
        phonemeSoundIds.clear();
        soundTileIndexes.clear();
    }

    /** The sounds of the phonemes that have one, in the word's order. */
    public List<Integer> getPhonemeSoundIds() {
        return phonemeSoundIds;
    }

    /**
     * Highlights the tile whose sound is the index-th of getPhonemeSoundIds, and scrolls it into
     * view.
     */
    public void highLightCurrentPhonemeTile(int soundIndex) {
        for (TextView tile : tiles) {
            tile.setSelected(false);
        }
        if (soundIndex >= 0 && soundIndex < soundTileIndexes.size()) {
            TextView tile = tiles.get(soundTileIndexes.get(soundIndex));
            tile.setSelected(true);
            scrollView.smoothScrollTo(tile.getLeft(), 0);
        }
    }
}
