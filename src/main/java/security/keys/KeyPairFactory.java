/*
 * Builds java.security private and public keys from parameter objects; either method may throw
 * IOException.
 */
package security.keys;

import security.publickey.PublicKeyParams;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;

import security.privatekey.PrivateKeyParams;

public  interface KeyPairFactory {
    PrivateKey generatePrivate(PrivateKeyParams params) throws IOException;

    PublicKey generatePublic(PublicKeyParams params) throws IOException;
}
