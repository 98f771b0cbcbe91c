package com.bramerel.animation.video.editor.effects.model.store;

import java.util.List;

/**
 * The decrypted reply of the operations list: a success flag and the offered operations.
 */
public class OperationListResponse {
    public boolean success;
    public List<StoreItem> items;
}
