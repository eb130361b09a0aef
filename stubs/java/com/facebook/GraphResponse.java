package com.facebook;

/**
 * Stand-in for the Facebook Android SDK's GraphResponse: handed to the GraphRequest callbacks
 * beside the answer itself, which is all the app reads.
 */
public class GraphResponse {

    GraphResponse() {
    }
}
