package com.bralazo.color.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlocks left to spend and the pictures already unlocked with them; stored as JSON under
 * "unlock_info".
 */
public class UnlockPicBean {

    public int remain;
    public List<String> uuids = new ArrayList<>();
}
