/*
 * Holds the backend URLs, HTTP method names, keys and analytics event names the rest of the app
 * shares. The URL methods join baseUrl and a fixed path on every call, so a change to baseUrl
 * reaches every later request.
 */
package com.melvevo.pokefind.utils;

/**
 * Addresses and names the network tasks and the analytics calls share. Every URL is built on
 * baseUrl, a setting read from the "pokefind.api.base" system property (the backend on this
 * machine by default); the request signing key comes from "pokefind.api.key".
 */
public class ApiConfig {

    public static final String appName = "PokeFind";

    /**
     * Method names that the network tasks pass on as plain strings.
     */
    public static final String httpGet = "GET";
    public static final String httpPost = "POST";

    /**
     * Not final, so it can be changed at runtime, and the URL methods read it on each call.
     */
    public static String baseUrl = System.getProperty("pokefind.api.base", "http://localhost:8080/api/");
    public static String secondaryKey = System.getProperty("pokefind.api.key", "pokefind-local-key");
    public static String sdkKey = System.getProperty("pokefind.analytics.key", "pokefind-local-analytics");

    /**
     * Fixed event names; changing one starts a separate event series in analytics.
     */
    public static final String pokemonsEvent = "Pokemons";
    public static final String findEvent = "Find";
    public static final String submitEvent = "Submit";
    public static final String submitEndedEvent = "Submit ended";
    public static final String calculatorEvent = "Calculator";
    public static final String buddyEvent = "Buddy";
    public static final String tradesEvent = "Trades";
    public static final String PUBLISH_OFFER_EVENT = "Publish offer";

    /**
     * Paths are appended with no separator, so baseUrl must end with "/"; a base of ".../api"
     * would give ".../apipokemon".
     */
    public static String pokemonUrl() {
        return baseUrl + "pokemon";
    }

    public static String coLocationUrl() {
        return baseUrl + "location";
    }

    public static String locationRadiusUrl() {
        return baseUrl + "location/radius";
    }

    public static String gymUrl() {
        return baseUrl + "gym";
    }

    public static String pokestopUrl() {
        return baseUrl + "pokestop";
    }

    public static String tradeUrl() {
        return baseUrl + "trade";
    }

    public static String tradeListingUrl() {
        return baseUrl + "trade/listing";
    }

    public static String userUrl() {
        return baseUrl + "user";
    }
}
