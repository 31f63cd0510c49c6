package com.cymevio.taida.entity;

import com.cymevio.taida.entity.user.User;

/**
 * The user returned by registration; token is the inherited User.token.
 */
public class LoginEntity extends User {
}
