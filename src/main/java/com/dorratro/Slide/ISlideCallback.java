/*
 * Contract for closing or opening a details view, with a smooth flag.
 */
package com.dorratro.Slide;

public interface ISlideCallback {

    void closeDetails(boolean smooth);

    void openDetails(boolean smooth);
}
