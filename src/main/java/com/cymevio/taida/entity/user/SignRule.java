package com.cymevio.taida.entity.user;

public class SignRule {
}
