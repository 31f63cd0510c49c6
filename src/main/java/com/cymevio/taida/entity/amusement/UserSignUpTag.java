package com.cymevio.taida.entity.amusement;

import java.io.Serializable;

public class UserSignUpTag implements Serializable
{
}
