package com.braredex.model;

/**
 * One page of RatingModel rows, with the rated attorney in "data".
 */
public class RatingListModel extends ListModel<RatingModel> {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String attorneyName;
        private Float avgRating;

        public String getAttorneyName() {
            return attorneyName;
        }

        public Float getAvgRating() {
            return avgRating;
        }
    }
}
