/*
 * Checks a detached PGP signature over a PIN token string against a public key ring read from a
 * configured resource. The signature may be armored or binary, and optionally compressed. The
 * first signature's key ID selects the key from the ring. Returns false for an unknown key or a
 * signature that does not match. I/O, PGP and provider failures become the unchecked
 * PinTokenVerificationException.
 */
package edu.harvard.med.countway.auth.pin;

import edu.harvard.med.countway.config.CountwayConfig;
import edu.harvard.med.countway.tools.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.SignatureException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * Verifies the PGP signature of a Harvard PIN token against the configured public key.
 */
public class HarvardPinTokenVerifier {

  public static boolean verifyHarvardPinToken(String msgstr, String sigstr) {
    boolean result = false;

    try {
      // Registers the provider that initVerify refers to as "BC".
      Security.addProvider(new BouncyCastleProvider());

      // getDecoderStream accepts both ASCII-armored and binary input.
      PGPObjectFactory pgpFact = new PGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(sigstr.getBytes("UTF-8"))));
      PGPSignatureList siglist = null;

      Object o = pgpFact.nextObject();
      if (o instanceof PGPCompressedData) {
        PGPCompressedData c1 = (PGPCompressedData) o;

        pgpFact = new PGPObjectFactory(c1.getDataStream());

        siglist = (PGPSignatureList) pgpFact.nextObject();
      } else {
        siglist = (PGPSignatureList) o;
      }

      // Only the first signature in the list is checked.
      PGPSignature sig = siglist.get(0);

      // The key ring is read again on every call, from the resource named by the
      // PIN_PUB_KEY_FILE_NAME property.
      String pubkey = FileUtil.getResourceString(CountwayConfig.getProperty(CountwayConfig.PropertyKey.PIN_PUB_KEY_FILE_NAME));
      PGPPublicKeyRingCollection pgpPubRingCollection = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(new ByteArrayInputStream(pubkey.getBytes("UTF-8"))));

      PGPPublicKey key = pgpPubRingCollection.getPublicKey(sig.getKeyID());
      // a key that the key file does not hold signed nothing that this service trusts
      if (key == null) {
        return false;
      }

      sig.initVerify(key, "BC");
      // The message bytes use the platform default charset and must match the bytes that were
      // signed.
      sig.update(msgstr.getBytes());
      result = sig.verify();
    } catch (UnsupportedEncodingException e) {
      // Checked failures are rethrown unchecked, so they escape the HarvardPinParams constructor
      // rather than producing a false result.
      throw new PinTokenVerificationException(e);
    } catch (IOException e) {
      throw new PinTokenVerificationException(e);
    } catch (PGPException e) {
      throw new PinTokenVerificationException(e);
    } catch (NoSuchProviderException e) {
      throw new PinTokenVerificationException(e);
    } catch (SignatureException e) {
      throw new PinTokenVerificationException(e);
    }

    return result;
  }

  public static class PinTokenVerificationException extends RuntimeException {
    public PinTokenVerificationException(Throwable thr) {
      super("unable to verify pin token", thr);
    }
  }
}
