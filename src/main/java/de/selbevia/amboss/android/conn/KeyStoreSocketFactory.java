/*
 * Supplies the https socket factory for the Apache HTTP client, creating TLS sockets from its own
 * SSLContext whose trust decisions come from CompositeTrustManager. That trust manager gathers the
 * X509 trust managers of the platform default store first and then of each given keystore, and
 * accepts a server chain as soon as any of them does. checkClientTrusted relies on the platform
 * managers sitting first in the list. Layered sockets are additionally checked against the host
 * name with the inherited verifier.
 */
package de.selbevia.amboss.android.conn;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Creates a SSLSocket which combines the default trust manager and specified keystore.
 */
public class KeyStoreSocketFactory extends SSLSocketFactory {

    /**
     * Initialised before the constructor body runs; the constructor's NoSuchAlgorithmException
     * covers this getInstance call.
     */
    protected SSLContext sslContext = SSLContext.getInstance("TLS");

    public KeyStoreSocketFactory(KeyStore keystore)
            throws NoSuchAlgorithmException,
            KeyManagementException,
            KeyStoreException,
            UnrecoverableKeyException {
        // Both createSocket overrides create their sockets through sslContext rather than through
        // the superclass state.
        super(null, null, null, null, null, null);

        // No key managers are given, so no client certificate is offered, and the null
        // SecureRandom leaves the default source in place.
        sslContext.init(null, new TrustManager[]{new CompositeTrustManager(keystore)}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The host is checked as the superclass does for the sockets it creates.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket from the TLS context; no host name check is made in this
        // method.
        return sslContext.getSocketFactory().createSocket();
    }

    public static class CompositeTrustManager implements X509TrustManager {

        protected ArrayList<X509TrustManager> trustManagers = new ArrayList<>();

        /**
         * This method loads the default trust managers plus any specified keystores
         *
         * @param keyStores Specifies keystores to trust
         */
        protected CompositeTrustManager(KeyStore... keyStores) {
            ArrayList<TrustManagerFactory> trustManagerFactories = new ArrayList<>();
            try {
                // Defaults are added first so that trustManagers.get(0) is a platform manager.
                TrustManagerFactory defaultTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialising with a null KeyStore loads the system's default trusted
                // certificates.
                defaultTrustManagerFactory.init((KeyStore) null);
                trustManagerFactories.add(defaultTrustManagerFactory);

                // With no keystores passed, only the defaults are used.
                for (KeyStore keyStore : keyStores) {
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustManagerFactory.init(keyStore);
                    trustManagerFactories.add(trustManagerFactory);
                }
            } catch (Exception e) {
                // Any lookup or keystore failure aborts construction as an unchecked exception.
                throw new RuntimeException(e);
            }

            for (TrustManagerFactory factory : trustManagerFactories) {
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    // Only X509 managers are kept; any other kind the factories return is dropped.
                    if (trustManager instanceof X509TrustManager) {
                        trustManagers.add((X509TrustManager) trustManager);
                    }
                }
            }

            // Guarantees a non-empty list, so get(0) in checkClientTrusted cannot fail.
            if (trustManagers.size() == 0)
                throw new RuntimeException("Couldn't find any X509TrustManagers");
        }

        /*
         * Delegate to the default trust manager.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Client chains are checked only against the first entry, the platform defaults; the
            // keystore managers play no part here.
            X509TrustManager defaultX509TrustManager = trustManagers.get(0);
            defaultX509TrustManager.checkClientTrusted(chain, authType);
        }

        /*
         * Loop over the trustmanagers until we find one that accepts our server
         */
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Managers are tried in list order, defaults first; each rejection is swallowed and
            // the next one gets the chain.
            for (X509TrustManager trustManager : trustManagers) {
                try {
                    trustManager.checkServerTrusted(chain, authType);
                    return; // someone trusts them. success!
                } catch (CertificateException e) {
                    // maybe someone else will trust them
                }
            }
            // Reached only when every manager rejected the chain; the thrown exception carries no
            // message or cause.
            throw new CertificateException();
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            ArrayList<X509Certificate> x509Certificates = new ArrayList<>();
            for (X509TrustManager trustManager : trustManagers) {
                // Issuers of all managers are concatenated, so a certificate present in both the
                // default and the bundled store appears twice.
                x509Certificates.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
            }
            return x509Certificates.toArray(new X509Certificate[x509Certificates.size()]);
        }
    }
}
