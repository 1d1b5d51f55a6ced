/*
 * Extends EcVideoPlayerFragment by filling its resource fields, binding its views, attaching click
 * listeners and running five UI methods through a Handler. The lifecycle sets the order. onCreate
 * loads strings and animations. onCreateView supplies the content view, either the superclass's or
 * an inflated ec_video_player_fragment layout. onViewCreated binds views by id, attaches listeners
 * and then calls initialize. findViewById searches only that stored content view, and
 * FragmentBuilder_ creates instances with an arguments Bundle.
 */
package com.galteren.android.core.newdesign.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galteren.android.core.R;

public final class EcVideoPlayerFragment_
    extends EcVideoPlayerFragment
{

    /**
     * Root view returned by onCreateView; findViewById returns null while this is still null.
     */
    private View contentView_;
    /**
     * Created with the fragment, so it posts to the Looper of the thread that constructed it; the
     * show and toast overrides below queue their work on it.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
        // Reads resources through getActivity(), which needs the fragment attached, as it is by
        // the time onCreate runs. The strings and the pulse and fade-in animations go into
        // inherited fields.
        Resources resources_ = getActivity().getResources();
        junkNoise = resources_.getString(R.string.junk_noise);
        whoopsThereWas_aProblem = resources_.getString(R.string.whoops_there_was_a_problem);
        poorSnr = resources_.getString(R.string.poor_snr);
        emptyFile = resources_.getString(R.string.empty_file);
        tooLoud = resources_.getString(R.string.too_loud);
        defaultRecognizerError = resources_.getString(R.string.default_recognizer_error);
        tooQuiet = resources_.getString(R.string.too_quiet);
        ec_pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.ec_pulse);
        fade_in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so these fields are already set while the superclass's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        // Each lookup assigns an inherited field and yields null if the layout lacks that id; this
        // runs only after contentView_ is set.
        ecVideoPlayerRecordButton = ((RelativeLayout) findViewById(R.id.ecVideoPlayerRecordButton));
        ecAccumulatedLineGrade = ((TextView) findViewById(R.id.ecAccumulatedLineGrade));
        ecVideoPlayerStopRecordButton = ((RelativeLayout) findViewById(R.id.ecVideoPlayerStopRecordButton));
        ecVideoPlayerCompareButtonImage = ((ImageView) findViewById(R.id.ecVideoPlayerCompareButtonImage));
        ecVideoPlayerRecordButtonLabel = ((TextView) findViewById(R.id.ecVideoPlayerRecordButtonLabel));
        ecVideoPlayerCompareButton = ((RelativeLayout) findViewById(R.id.ecVideoPlayerCompareButton));
        ecVideoPlayerLearnContainer = ((FrameLayout) findViewById(R.id.ecVideoPlayerLearnContainer));
        ecVideoPlayerCompareButtonLabel = ((TextView) findViewById(R.id.ecVideoPlayerCompareButtonLabel));
        ecAccumulatedLineGradeBg = ((ImageView) findViewById(R.id.ecAccumulatedLineGradeBg));
        ecVideoPlayerStopRecordButtonImage = ((ImageView) findViewById(R.id.ecVideoPlayerStopRecordButtonImage));
        ecVideoPlayerCounterText = ((TextView) findViewById(R.id.ecVideoPlayerCounterText));
        ecVideoPlayerStartVideoContainer = ((FrameLayout) findViewById(R.id.ecVideoPlayerStartVideoContainer));
        ecLineGrade = ((ImageView) findViewById(R.id.ecLineGrade));
        ecVideoPlayerStopRecordButtonLabel = ((TextView) findViewById(R.id.ecVideoPlayerStopRecordButtonLabel));
        comparePlayingProgress = ((RelativeLayout) findViewById(R.id.comparePlayingProgress));
        ecSpeakGradeContainer = ((RelativeLayout) findViewById(R.id.ecSpeakGradeContainer));
        ecVideoPlayerPlayButton = ((ImageView) findViewById(R.id.ecVideoPlayerPlayButton));
        ecVideoPlayerLoadingContainer = ((LinearLayout) findViewById(R.id.ecVideoPlayerLoadingContainer));
        ecVideoPlayerRecordButtonImage = ((ImageView) findViewById(R.id.ecVideoPlayerRecordButtonImage));
        ecVideoPlayerSlowSpeak = ((ImageView) findViewById(R.id.ecVideoPlayerSlowSpeak));
        ecVideoPlayerView = ((VideoView) findViewById(R.id.ecVideoPlayerView));
        // Each click target gets a listener only when it is found, so a layout without one of
        // these ids skips that handler instead of failing. The listeners call the handlers through
        // this instance, so overriding methods still apply.
        View view = findViewById(R.id.ecVideoPlayerDoneButton);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoPlayerFragment_.this.doneButtonClicked();
                }

            });
        }
        // The compare, record and stop-record listeners go on the image views, not on the
        // RelativeLayout fields bound above.
        view = findViewById(R.id.ecVideoPlayerCompareButtonImage);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoPlayerFragment_.this.compareButtonClicked();
                }

            });
        }
        view = findViewById(R.id.ecVideoPlayerRecordButtonImage);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoPlayerFragment_.this.recordButtonClicked();
                }

            });
        }
        view = findViewById(R.id.ecVideoPlayerSlowSpeak);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoPlayerFragment_.this.slowSpeakButtonClicked();
                }

            });
        }
        view = findViewById(R.id.ecVideoPlayerStopRecordButtonImage);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoPlayerFragment_.this.stopRecordButtonClicked();
                }

            });
        }
        // ecVideoPlayerContainer, ecVideoPlayerPlayAgainButton and ecVideoPlayerStartVideo are
        // only looked up to attach listeners; no field keeps them.
        view = findViewById(R.id.ecVideoPlayerContainer);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoPlayerFragment_.this.videoContainerClicked();
                }

            });
        }
        view = findViewById(R.id.ecVideoPlayerPlayAgainButton);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoPlayerFragment_.this.playAgainButtonClicked();
                }

            });
        }
        // The VideoView gets its own listener, separate from the one on ecVideoPlayerContainer.
        view = findViewById(R.id.ecVideoPlayerView);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoPlayerFragment_.this.videoClicked();
                }

            });
        }
        view = findViewById(R.id.ecVideoPlayerPlayButton);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoPlayerFragment_.this.videoPlayButtonClicked();
                }

            });
        }
        view = findViewById(R.id.ecVideoPlayerStartVideo);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoPlayerFragment_.this.onStartVideoClick();
                }

            });
        }
        // initialize runs last, once every field and listener is in place.
        initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's view is used when it returns one; only a null triggers inflation, with
        // attachToRoot false because the framework adds the returned view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_video_player_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bindings wait until here because contentView_ is only set once onCreateView has
        // returned.
        afterSetContentView_();
    }

    /**
     * Searches only the fragment's own content view and returns null before onCreateView has run.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        // Each call returns a fresh builder with its own empty arguments Bundle.
        return new FragmentBuilder_();
    }

    @Override
    public void showStartVideoButton(final boolean show) {
        // Posting defers the call even when it is made on the Handler's own thread, so it runs
        // after the current message. The runnable calls the superclass version, so it does not
        // re-enter this override.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // A RuntimeException from the superclass is logged and swallowed, so it
                    // neither reaches the caller nor propagates out of the Handler's message loop.
                    EcVideoPlayerFragment_.super.showStartVideoButton(show);
                } catch (RuntimeException e) {
                    Log.e("EcVideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void showStartRecordButton(final boolean show) {
        // Same deferred pattern as showStartVideoButton; the flag is captured as final so the
        // runnable can read it later.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    EcVideoPlayerFragment_.super.showStartRecordButton(show);
                } catch (RuntimeException e) {
                    Log.e("EcVideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void toastMessage(final String message) {
        // The message is captured in a final parameter so the runnable can read it when it runs
        // later.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    EcVideoPlayerFragment_.super.toastMessage(message);
                } catch (RuntimeException e) {
                    Log.e("EcVideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void showStopRecordButton(final boolean show) {
        // Deferred and guarded like the other overrides; the superclass version runs on the
        // Handler's thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    EcVideoPlayerFragment_.super.showStopRecordButton(show);
                } catch (RuntimeException e) {
                    Log.e("EcVideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void showCompareButton(final boolean show) {
        // Same posting and logging pattern; show is read when the runnable runs, not when this
        // method is called.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    EcVideoPlayerFragment_.super.showCompareButton(show);
                } catch (RuntimeException e) {
                    Log.e("EcVideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Hands out EcVideoPlayerFragment_ instances typed as EcVideoPlayerFragment.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        /**
         * Private, so builder() is the only way to obtain one.
         */
        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public EcVideoPlayerFragment build() {
            EcVideoPlayerFragment_ fragment_ = new EcVideoPlayerFragment_();
            // No builder method adds entries, so the arguments Bundle set here stays empty.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
