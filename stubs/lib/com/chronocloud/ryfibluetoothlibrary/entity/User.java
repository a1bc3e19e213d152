package com.chronocloud.ryfibluetoothlibrary.entity;

/**
 * Stand-in for the Chronocloud scale SDK's stored-user record (SDK not available). The app only
 * names the type in callbacks it leaves empty, and the stand-in's protocol reports no users.
 */
public class User {
}
