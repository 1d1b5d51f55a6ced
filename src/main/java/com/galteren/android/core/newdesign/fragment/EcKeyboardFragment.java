/*
 * Fragment that shows a custom on-screen keyboard and turns its key presses into EventBus events.
 * An EcKeyboardShowEvent stores the dialog, line, word, line index and allowed letters. It then
 * rebuilds the keyboard, shows the container, posts LineIndicator(1) and makes the root view
 * clickable. A key is forwarded as an EcKeyboardEvent only if its letter is allowed or it is a
 * function key. EcKeyboardHideEvent reverses the display steps and posts LineIndicator(2). The
 * slow-speak button reposts the context stored by the most recent show event.
 */
package com.galteren.android.core.newdesign.fragment;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.ViewGroup;
import android.widget.Button;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.events.LineIndicator;
import com.galteren.android.core.newdesign.events.EcKeyboardEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardHideEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardShowEvent;
import com.galteren.android.core.newdesign.events.EcSlowSpeakClickedEvent;
import com.galteren.android.core.util.EcKeyboardUtils;
import com.galteren.android.core.util.UITools;
import com.galteren.android.core.video.widget.EcKeyboardView;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

@EFragment(resName = "ec_keyboard_fragment")
public class EcKeyboardFragment extends EcBaseFragment {
    private EcDialog ecDialog;
    private EcLine ecLine;
    private EcWord ecWord;
    private int lineIndex;
    /**
     * Stays null until the first show event. The key listener that reads it is attached only after
     * it has been assigned.
     */
    private String enabledLetters;

    @ViewById
    EcKeyboardView ecKeyboard;
    @ViewById
    ViewGroup ecKeyboardContainer;
    @ViewById
    Button ecKeyboardSlowSpeak;
    @ViewById
    ViewGroup ecKeyboardSlowSpeakContainer;

    @Click(resName = "ecKeyboardSlowSpeak")
    public void slowSpeakClicked() {
        // Uses the fields from the latest show event. Before any show event they are null and 0,
        // and the event is still posted with true.
        EventBus.getDefault().post(new EcSlowSpeakClickedEvent(ecDialog, ecLine, ecWord, lineIndex, true));
    }

    /**
     * Runs on every show event: each call builds a new Keyboard from the qwerty layout and a new
     * listener, replacing the previous ones.
     */
    private void initKeyBoard() {
        ecKeyboard.setAllowableChars(enabledLetters);
        ecKeyboard.setPreviewEnabled(false);

        Keyboard kb = new Keyboard(getActivity(), R.xml.qwerty);
        ecKeyboard.setKeyboard(kb);
        ecKeyboard.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // The key's letter must occur in enabledLetters; function keys pass regardless.
                // For example, with "abc" allowed, a passes, z is dropped, and a function key
                // still passes.
                if (enabledLetters.contains(String.valueOf(EcKeyboardUtils.getKeyLetter(primaryCode))) ||
                        EcKeyboardUtils.isFunctionKey(primaryCode)) {
                    EventBus.getDefault().post(new EcKeyboardEvent(primaryCode));
                }
            }

            @Override
            public void onRelease(int i) {

            }

            @Override
            public void onText(CharSequence charSequence) {

            }

            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void swipeLeft() {

            }

            @Override
            public void swipeRight() {

            }

            @Override
            public void swipeDown() {

            }

            @Override
            public void swipeUp() {

            }
        });
        // Forces a redraw so the new keyboard and allowed characters take effect.
        ecKeyboard.invalidate();
    }

    /**
     * greenrobot EventBus delivers events to methods with this name on the main thread, which the
     * view changes below require.
     */
    public void onEventMainThread(EcKeyboardShowEvent event) {
        this.ecDialog = event.getEcDialog();
        this.ecLine = event.getEcLine();
        this.lineIndex = event.getLineIndex();
        this.ecWord = event.getEcWord();
        this.enabledLetters = event.getEnabledLetters();
        initKeyBoard();
        UITools.show(ecKeyboardContainer);
        EventBus.getDefault().post(new LineIndicator(1));
        // A clickable root consumes taps while the keyboard is shown; the hide handler switches
        // this off again.
        getView().setClickable(true);
    }

    public void onEventMainThread(EcKeyboardHideEvent event) {
        UITools.hide(ecKeyboardContainer);
        EventBus.getDefault().post(new LineIndicator(2));
        getView().setClickable(false);
    }
}
