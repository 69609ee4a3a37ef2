/*
 * Static helpers that each run one FragmentTransaction to add, replace, or hide-then-add a
 * fragment in a container. Every commit uses the fragment's simple class name as both its tag and
 * its back-stack entry. Commits go through commitAllowingStateLoss, so they do not throw after
 * state is saved, but the change can be lost if the activity is later restored.
 */
package com.calvevik.common.log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Fragment transactions used by screens: add/replace into a container, show with back stack.
 */
public final class FragmentNavigator {

    private FragmentNavigator() {
    }

    public static FragmentTransaction beginTransaction(FragmentManager fm) {
        return fm.beginTransaction();
    }

    public static void add(FragmentManager fm, Fragment fragment, int containerId) {
        // The tag defaults to the simple class name, so two instances of one class share a tag.
        addFragment(fm, fragment, containerId, fragment.getClass().getSimpleName());
    }

    public static void addFragment(FragmentManager fm, Fragment fragment, int containerId, String tag) {
        fm.beginTransaction().add(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    public static void replace(FragmentManager fm, Fragment fragment, int containerId) {
        replaceFragment(fm, fragment, containerId);
    }

    public static void replaceFragment(FragmentManager fm, Fragment fragment, int containerId) {
        String tag = fragment.getClass().getSimpleName();
        fm.beginTransaction().replace(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /** Adds on top of the container, hiding the current fragment there, with back stack. */
    public static void showFragment(FragmentManager fm, Fragment fragment, int containerId) {
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction ft = fm.beginTransaction();
        // Only the fragment currently in the container is hidden; popping the back stack undoes
        // both the hide and the add.
        Fragment current = fm.findFragmentById(containerId);
        if (current != null) {
            ft.hide(current);
        }
        ft.add(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }
}
