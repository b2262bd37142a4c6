package com.peltario.mobilesecurity.activity;

/**
 * One record of ApiService's GetLatestVersion reply; nothing reads its fields.
 */
public class Pojo_Version {
}
