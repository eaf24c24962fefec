/*
 * Supplies the API server's scheme and host through the APIServer interface. getProductionServer
 * builds a new ProductionServer on each call, which returns fixed literal values. The private
 * constructor keeps the factory itself from being instantiated.
 */
package co.brivonix.sdk.net;

import android.support.annotation.NonNull;

public class APIServerFactory {
    @NonNull
    public static final APIServer getProductionServer() {
        return new ProductionServer();
    }

    private static final class ProductionServer implements APIServer {
        @Override
        @NonNull
        public final String scheme() {
            return "https";
        }

        @Override
        @NonNull
        public final String host() {
            return "api-server.example";
        }
    }

    public interface APIServer {
        @NonNull
        String host();

        @NonNull
        String scheme();
    }

    private APIServerFactory() {
    }
}
