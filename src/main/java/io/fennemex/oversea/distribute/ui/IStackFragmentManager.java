package io.fennemex.oversea.distribute.ui;

import android.os.Bundle;

/**
 * Holds a stack of pages: push shows a page over the current one, pop goes back one page.
 */
public interface IStackFragmentManager {

    void push(Class<? extends BaseStackFragment> fragmentClazz, Bundle args, String tag);

    void pop();
}
