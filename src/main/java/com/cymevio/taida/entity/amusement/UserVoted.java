package com.cymevio.taida.entity.amusement;

import java.io.Serializable;

public class UserVoted implements Serializable
{
}
