package com.zenrario.pokecry.classes;

/**
 * A player's best ranked result as stored in the "ranked_ladder" collection.
 */
public class Result {
    /**
     * Filled from the stored document's "result" field by the JSON converter.
     */
    private int result;

    public int getResult() {
        return result;
    }
}
