package com.midevan.babybump.community.model;

/**
 * BabyBump's global config. The server base URL is the static baseURL declared in GlobalConfig; it
 * is the one server setting the app has (BabyBumpSlipConfig builds its server URLs from it), so a
 * run or test points the app at another server by assigning it.
 */
public class BabyBumpGlobalConfig extends GlobalConfig {
}
