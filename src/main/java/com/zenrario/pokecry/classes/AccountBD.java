package com.zenrario.pokecry.classes;

/**
 * A player's account as stored in the "accounts" collection.
 */
public class AccountBD {
    /**
     * Filled from the stored document's "name" field by the JSON converter.
     */
    private String name;

    public String getName() {
        return name;
    }
}
