/*
 * Holds the status flag and melody list of a decoded melodies reply.
 */
package com.bramerel.animation.video.editor.effects.data.model;

import java.util.List;

/**
 * The decoded getMelodies reply.
 */
public class MelodyResponse {

    public boolean status;
    public List<OnlineMelody> data;
}
