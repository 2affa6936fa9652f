/*
 * Part of the shop server stand-in (see ShopServer): the endpoints of one area.
 */
package server;

public class HomeApi {

    static void register(ShopServer server) {
        final Store store = server.store;
    }
}
