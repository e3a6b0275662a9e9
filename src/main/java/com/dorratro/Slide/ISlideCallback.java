package com.dorratro.Slide;

public interface ISlideCallback {

    void closeDetails(boolean variable);

    void openDetails(boolean variable);
}
