package com.zenrario.pokecry.interfaces;

import com.google.gson.JsonObject;
import com.zenrario.pokecry.classes.AccountBD;
import com.zenrario.pokecry.classes.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The web data service: documents per database and collection, found with a JSON query in q.
 */
public interface API {

    /**
     * The query object goes into q as its JSON text. Both lookups return the matching documents as
     * a list.
     */
    @GET("databases/{db}/collections/{collection}")
    Call<List<AccountBD>> getAccount(@Path("db") String db, @Path("collection") String collection, @Query("q") JsonObject query);

    /**
     * Reads ladder entries with the same kind of JSON query in q as the account lookup.
     */
    @GET("databases/{db}/collections/{collection}")
    Call<List<Result>> getResultsName(@Path("db") String db, @Path("collection") String collection, @Query("q") JsonObject query);

    /** Stores the account under the query, inserting it when none matches (upsert). */
    @PUT("databases/{db}/collections/{collection}?u=true")
    Call<AccountBD> insertAccount(@Path("db") String db, @Path("collection") String collection, @Query("q") JsonObject query, @Body JsonObject account);

    /**
     * Carries no query, unlike the two PUT calls, so it cannot name an existing document to
     * replace.
     */
    @POST("databases/{db}/collections/{collection}")
    Call<Result> insertResult(@Path("db") String db, @Path("collection") String collection, @Body JsonObject result);

    /** Applies the update (such as {"$set": {...}}) to the documents that match the query. */
    @PUT("databases/{db}/collections/{collection}")
    Call<Result> updateResult(@Path("db") String db, @Path("collection") String collection, @Query("q") JsonObject query, @Body JsonObject update);
}
