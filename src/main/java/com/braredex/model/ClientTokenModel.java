package com.braredex.model;

/**
 * Reply of the client_token call. Nothing reads a member of it.
 */
public class ClientTokenModel {
}
