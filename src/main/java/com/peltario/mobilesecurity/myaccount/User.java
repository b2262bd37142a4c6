package com.peltario.mobilesecurity.myaccount;

/** Body of the portal API (APIInterface); the lead's fuller copy on main replaces this one. */
public class User {
}
