package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK: the user's place drawn on the map (nothing is drawn here). */
public class MyLocationData {

    public static class Builder {

        public Builder accuracy(float accuracy) {
            return this;
        }

        public Builder direction(float direction) {
            return this;
        }

        public Builder latitude(double latitude) {
            return this;
        }

        public Builder longitude(double longitude) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData();
        }
    }
}
