/*
 * All three nested levels extend AreaBean for their id and name. CountiesBean adds no field, so a
 * county is only an id and a name. Setters exist at every level, so the tree can also be built in
 * code.
 */
package com.calvevik.date.login.bean;

import java.util.List;

/**
 * One province of city.json: areaId, areaName and its cities, each with its counties.
 */
public class CityBean extends AreaBean {

    private List<CitiesBean> cities;

    public List<CitiesBean> getCities() {
        return cities;
    }

    public void setCities(List<CitiesBean> cities) {
        this.cities = cities;
    }

    public static class CitiesBean extends AreaBean {
        private List<CountiesBean> counties;

        public List<CountiesBean> getCounties() {
            return counties;
        }

        public void setCounties(List<CountiesBean> counties) {
            this.counties = counties;
        }
    }

    public static class CountiesBean extends AreaBean {
    }
}
