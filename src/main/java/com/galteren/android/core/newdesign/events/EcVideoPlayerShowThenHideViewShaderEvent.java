package com.galteren.android.core.newdesign.events;

/**
 * Flashes the shader over the video.
 */
public class EcVideoPlayerShowThenHideViewShaderEvent {
}
