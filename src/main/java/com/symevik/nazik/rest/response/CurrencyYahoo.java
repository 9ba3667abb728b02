package com.symevik.nazik.rest.response;

/**
 * Reply of the Yahoo finance query for the KWD to USD rate: query.results.rate.rate.
 */
public class CurrencyYahoo {

    /**
     * Each level is null when its key is missing from the reply.
     */
    private Query query;

    public Query getQuery() {
        return query;
    }

    public static class Query {

        private Results results;

        public Results getResults() {
            return results;
        }
    }

    public static class Results {

        private Rate rate;

        public Rate getRate() {
            return rate;
        }
    }

    public static class Rate {

        /**
         * The rate arrives as text, and Double.parseDouble throws on null or non-numeric text.
         */
        private String rate;

        public String getRate() {
            return rate;
        }
    }
}
