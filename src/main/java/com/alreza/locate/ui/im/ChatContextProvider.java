package com.alreza.locate.ui.im;

/**
 * Hook through which a chat screen can hand the message list its own context for building rows.
 * The chat screen gives none (null) and the list then builds its standard text, image and voice
 * rows.
 */
public interface ChatContextProvider {
}
