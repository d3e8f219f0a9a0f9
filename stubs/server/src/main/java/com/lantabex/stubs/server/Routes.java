// Part of the stand-in backend: the routes of the app's SiService, each answered from the Store.
package com.lantabex.stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Routes {
    private Routes() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // The central list of schools; each school's apiUrl is this server's API root.
        server.route("school/available", request -> {
            List<JsonObject> schools = new ArrayList<>();
            for (JsonObject school : store.rows("schools")) {
                JsonObject copy = school.deepCopy();
                copy.addProperty("apiUrl", store.resolve(school.get("apiUrl").getAsString()));
                schools.add(copy);
            }
            return schools;
        });

        // The signed-in student's leave requests, newest first, page by page.
        server.route("listLeave", request -> {
            String userId = store.userOf(request.token).get("id").getAsString();
            List<JsonObject> leaves = new ArrayList<>();
            for (JsonObject leave : store.rows("leaves")) {
                if (userId.equals(leave.get("applyUserId").getAsString())) leaves.add(leave);
            }
            leaves.sort((a, b) -> Long.compare(b.get("applyTime").getAsLong(), a.get("applyTime").getAsLong()));
            return MainRoutes.page(leaves, request.intParam("pageNo", 1), request.intParam("pageSize", 20));
        });
    }
}
