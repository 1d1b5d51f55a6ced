/*
 * Fragment subclass that binds the container and the watch, learn and speak button groups, and
 * wires four clicks to the base class handlers, the fourth being a retry button that is not stored
 * in a field; it then calls init(). The four UI update methods are overridden so that callers only
 * queue the work. Each one posts a Runnable to handler_ that calls the base version and logs any
 * RuntimeException instead of throwing it. Because of the post, the update is deferred even when
 * the caller is already on the handler's thread.
 */
package com.galteren.android.core.newdesign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcDialog;

/**
 * Subclass that binds the mode buttons of EcVideoModeButtonsFragment and their clicks, and posts
 * its UI-thread methods to handler_, so they run after the current message.
 */
public final class EcVideoModeButtonsFragment_
    extends EcVideoModeButtonsFragment
{

    private View contentView_;
    /**
     * Created together with the fragment, so it uses the Looper of the thread that constructs it,
     * and every posted update runs on that thread; constructing the fragment on a thread without a
     * Looper throws.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        ecVideoModeButtonsContainer = ((ViewGroup) findViewById(R.id.ecVideoModeButtonsContainer));
        ecVideoModeButtonWatch = ((ViewGroup) findViewById(R.id.ecVideoModeButtonWatch));
        ecVideoModeButtonLearn = ((ViewGroup) findViewById(R.id.ecVideoModeButtonLearn));
        ecVideoModeButtonSpeak = ((ViewGroup) findViewById(R.id.ecVideoModeButtonSpeak));
        // Listeners are attached to views looked up again by id rather than through the fields; a
        // button missing from the layout simply gets no listener.
        View view = findViewById(R.id.ecVideoModeButtonWatch);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoModeButtonsFragment_.this.watchClicked();
                }

            });
        }
        view = findViewById(R.id.ecVideoModeButtonLearn);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoModeButtonsFragment_.this.learnClicked();
                }

            });
        }
        view = findViewById(R.id.ecVideoModeButtonSpeak);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoModeButtonsFragment_.this.speakClicked();
                }

            });
        }
        // The retry button is only wired for clicks and is never kept in a field.
        view = findViewById(R.id.ecVideoModeButtonsRetryButton);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoModeButtonsFragment_.this.retryClicked();
                }

            });
        }
        // init() runs after every field and listener is set, and again each time the view is
        // recreated.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_video_mode_buttons_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static EcVideoModeButtonsFragment_.FragmentBuilder_ builder() {
        return new EcVideoModeButtonsFragment_.FragmentBuilder_();
    }

    /**
     * The parameters are final so the Runnable can capture them; the base method later receives
     * their values as they were at call time. The call returns before the UI changes, and several
     * quick calls are applied in posting order.
     */
    @Override
    public void updateUi(final EcDialog ecDialog, final int watchProgress, final int learnProgress, final int speakProgress, final boolean speakFeatureProgressCompleted) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    EcVideoModeButtonsFragment_.super.updateUi(ecDialog, watchProgress, learnProgress, speakProgress, speakFeatureProgressCompleted);
                } catch (RuntimeException e) {
                    // Catching here stops a failed update from propagating out of the handler's
                    // message loop; the failure is only logged.
                    Log.e("EcVideoModeButtonsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void updateInitialUi(final Context context) {
        // Same deferral as updateUi; the queued Runnable holds the Context until it runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    EcVideoModeButtonsFragment_.super.updateInitialUi(context);
                } catch (RuntimeException e) {
                    Log.e("EcVideoModeButtonsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void showRetryUi() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    EcVideoModeButtonsFragment_.super.showRetryUi();
                } catch (RuntimeException e) {
                    Log.e("EcVideoModeButtonsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void enableModeButtons(final boolean enable) {
        // Enabling and disabling is queued too, so it takes effect in order with the other posted
        // updates.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    EcVideoModeButtonsFragment_.super.enableModeButtons(enable);
                } catch (RuntimeException e) {
                    Log.e("EcVideoModeButtonsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public EcVideoModeButtonsFragment build() {
            // build() attaches an empty Bundle; no builder method adds arguments.
            EcVideoModeButtonsFragment_ fragment_ = new EcVideoModeButtonsFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
