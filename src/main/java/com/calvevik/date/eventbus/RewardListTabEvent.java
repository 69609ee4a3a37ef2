/*
 * Public result flag and pageIndex, defaulting to false and 0.
 */
package com.calvevik.date.eventbus;

public class RewardListTabEvent {

    public boolean result;
    public int pageIndex;

    public RewardListTabEvent( ) {

    }

}
