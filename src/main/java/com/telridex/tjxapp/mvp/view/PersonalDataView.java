/*
 * Callbacks a presenter uses to hand results back to its view: a changed field with its new value,
 * an uploaded picture, the city list, or a venue.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.City;
import com.telridex.tjxapp.mvp.model.Venue;

import java.util.ArrayList;

public interface PersonalDataView extends BaseView {

    void updateSucceeded(String type, String newValue);

    void uploadPicSuccess(String image);

    void getCities(ArrayList<City> cities);

    void getVenueSuccess(Venue venue);

}
