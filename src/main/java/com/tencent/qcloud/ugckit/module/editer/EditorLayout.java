package com.tencent.qcloud.ugckit.module.editer;

/**
 * Marks an edit screen layout (one holding the edit preview); the edit pages look for it.
 */
public interface EditorLayout {
}
