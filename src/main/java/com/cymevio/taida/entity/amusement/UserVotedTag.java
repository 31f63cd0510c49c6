package com.cymevio.taida.entity.amusement;

import java.io.Serializable;

public class UserVotedTag implements Serializable
{
}
