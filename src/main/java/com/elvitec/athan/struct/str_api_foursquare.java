/*
 * Data holder for one venue as returned by a Foursquare-style API: id, name, categories, location
 * and counters. It has no setters or value constructors, so its fields get values only through
 * reflective deserialization or keep their defaults. The nested types are inner, non-static
 * classes.
 */
package com.elvitec.athan.struct;

import java.io.Serializable;

public class str_api_foursquare implements Serializable {

    private Categories[] categories;
    private String id;
    private Location location;
    private String name;
    private String referralId;
    private Stats stats;
    private String url;
    private boolean verified;

    public Categories[] getCategories() {
        return categories;
    }

    public String getId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getReferralId() {
        return referralId;
    }

    public Stats getStats() {
        return stats;
    }

    public String getUrl() {
        return url;
    }

    /**
     * As an inner class it holds a reference to its enclosing venue, and serializing it serializes
     * that venue too.
     */
    public class Categories implements Serializable {

        private String id;
        private String name;
        private String pluralName;
        private String shortName;
        private boolean primary;
        private Icon icon;

        /**
         * Joins the icon's prefix and suffix with nothing in between; if no icon was parsed, icon
         * is null and this call throws a NullPointerException.
         */
        public String getIcon() {
            return icon.getPrefix() + icon.getSuffix();
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPluralName() {
            return pluralName;
        }

        public String getShortName() {
            return shortName;
        }

        public boolean isPrimary() {
            return primary;
        }

        /**
         * Private, so code outside the category reads the icon only through getIcon's joined
         * string.
         */
        private class Icon implements Serializable {
            private String prefix;
            private String suffix;

            public String getPrefix() {
                return prefix;
            }

            public String getSuffix() {
                return suffix;
            }
        }
    }

    /**
     * Address data of the venue; coordinates are kept as float, and formattedAddress holds the
     * address as ready-made lines.
     */
    public class Location implements Serializable {
        private float lat;
        private float lng;
        /**
         * Left at 0 when the response carries no distance.
         */
        private int distance;
        private String cc;
        private String city;
        private String country;
        private String postalCode;
        private String state;
        private String[] formattedAddress;

        public String getCc() {
            return cc;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public int getDistance() {
            return distance;
        }

        public String[] getFormattedAddress() {
            return formattedAddress;
        }

        public float getLat() {
            return lat;
        }

        public float getLng() {
            return lng;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getState() {
            return state;
        }
    }

    /**
     * Private counter group; getStats still returns it from the public getter.
     */
    private class Stats implements Serializable {
        private int checkinsCount;
        private int tipCount;
        private int usersCount;

        public int getCheckinsCount() {
            return checkinsCount;
        }

        public int getTipCount() {
            return tipCount;
        }

        public int getUsersCount() {
            return usersCount;
        }
    }
}
