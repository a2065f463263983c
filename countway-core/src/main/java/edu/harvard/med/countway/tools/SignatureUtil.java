package edu.harvard.med.countway.tools;

import edu.harvard.med.countway.config.CountwayConfig;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** This class has all the functions to sign and verify signatures.
 */
public class SignatureUtil {

	private final static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(SignatureUtil.class);

	
	/**
	 * Certificate format;
	 */
	final private static String certificateFormat = "X.509";

	/**
	 * Public key algorithm.
	 */
	final private static String publicKeyAlgorithm = "DSA";

	/**
	 * Signature algorithm.
	 */
	final private static String signatureAlgorithm = "SHA1withDSA";

	/**
	 * keystore type.
	 */
	final private static String keystoreType = "JKS";

	/**
	 * keystore file name.
	 */
	final private static String keystoreFilename = "countway.keystore";

	/**
	 * keystore password, the countway.keystore.password setting.
	 */
	final private static String keystorePassword = CountwayConfig.getProperty(CountwayConfig.PropertyKey.COUNTWAY_KEYSTORE_PASSWORD);

	/**
	 * Private key alias name.
	 */
	final public static String privateKeyAlias = "countway";

	/**
	 * The instance, used to set up the singleton pattern.
	 */
	private static SignatureUtil instance = null;
	
	/**
	 * The KeyStore used to hold the CDL public certificates.
	 */
	final private KeyStore keystore;

	/**
	 * The private key used to sign items.
	 */
	final private PrivateKey privateKey;

	/**
	 * The certificate map.
	 */
	final private Map<String,Certificate> certMap;

	/**
	 * This is the synchronized method which returns an instance of this
	 * class in a singleton pattern.
	 */
	public static synchronized SignatureUtil getInstance() {

		// If no instance already, then create a new one.

		if (instance == null)
			instance = new SignatureUtil();

		// Return it as this is a singleton pattern.

		return instance;
	}

	/**
	 * SignatureUtil constructor which loads the keystore into memory.
	 * It builds a map of the certificates by alias.
	 */
	private SignatureUtil() {

		// Exception handler;

		try {

			// Initialise the keystore and templates.

			keystore = KeyStore.getInstance(keystoreType);
			// A wrong password or a corrupt keystore surfaces as SignatureUtilException from
			// getInstance. instance then stays null, so the next call tries again.
			try (InputStream keystoreStream = FileUtil.getResourceStream(keystoreFilename)) {
				keystore.load(keystoreStream, keystorePassword.toCharArray());
			}

			// Get private key.

			privateKey = (PrivateKey) keystore.getKey(privateKeyAlias, keystorePassword.toCharArray());

			// Get all the certificates.  Put these into a map for
			// later use in authentication.

			certMap = new HashMap<String,Certificate>();
			// certMap is a snapshot taken here, and it holds every alias. Entries added later
			// through getKeyStore are not seen by verifySignature.
			Enumeration<String> aliases = keystore.aliases();
			while ( aliases.hasMoreElements() ) {
				String alias = aliases.nextElement();
				certMap.put(alias, keystore.getCertificate(alias));
			}

		} catch (KeyStoreException e) {
			// Checked keystore errors are rethrown unchecked, so callers of getInstance need no
			// throws clause.
			throw new SignatureUtilException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new SignatureUtilException(e);
		} catch (CertificateException e) {
			throw new SignatureUtilException(e);
		} catch (IOException e) {
			throw new SignatureUtilException(e);
		} catch (UnrecoverableKeyException e) {
			throw new SignatureUtilException(e);
		}
	}

	/**
	 * Returns the keystore held by the singleton, not a copy.
	 */
	public KeyStore getKeyStore() {
		return keystore;
	}

	/**
	 * @return the {@link Map} from String to {@link Certificate}
	 */
	public Map<String,Certificate> getCertMap() {
		// Returns the map itself, so changes made by callers affect verifySignature.
		return certMap;
	}

	/**
	 * This method takes data and a signature, and verifies that the
	 * signature was authorised by the private key.  The data is verified byte 
	 * by byte, and the signature is Base64 encoded.
	 * @param alias the alias of the public key to check against
	 * @param data the data to verify
	 * @param signature the signature to verify the data against
	 * @return <code>true</code>, if the signature corresponds, <code>false</code>
	 * otherwise.
	 */
	public boolean verifySignature (final String alias, final String data, final String signature) {
		try {

			// Get signing key.

			X509Certificate signer = (X509Certificate) certMap.get(alias);
			// An alias with no certificate in the keystore verifies nothing.
			if (signer == null) return false;
			Signature verifier = Signature.getInstance(signatureAlgorithm);
			verifier.initVerify(signer);

			// Calculate digest and verify it.

			verifier.update(data.getBytes());

			// signature must be Base64 text of the raw SHA1withDSA bytes, as sign returns. data is
			// hashed with the default charset, so both sides need the same one.
			return verifier.verify(Base64Util.decodeBase64(signature.getBytes()));

		} catch (NoSuchAlgorithmException e) {
			// A well-formed signature that does not match returns false. Malformed signature bytes
			// raise SignatureException, which is rethrown unchecked.
			throw new SignatureUtilException(e);
		} catch (InvalidKeyException e) {
			throw new SignatureUtilException(e);
		} catch (SignatureException e) {
			throw new SignatureUtilException(e);
		}
	}

	/**
	 * This method takes a message and signs it.  It does not append the data.
	 * @param data the data to sign with the system certificate
	 * @return the Base64-encoded signature
	 */
	public String sign (final String data) {
		try {

			// Sign the data with a signature generated with the private key.

			Signature signer = Signature.getInstance(signatureAlgorithm);
			// Signs with the entry stored under privateKeyAlias, recovered with the keystore
			// password.
			signer.initSign(privateKey);
			signer.update(data.getBytes());
			// Each call builds its own Signature object, so no signing state is shared between
			// calls on the singleton.
			final byte[] signature = signer.sign();

			// Return it as a String.

			return new String(Base64Util.encodeBase64(signature));

		} catch (NoSuchAlgorithmException e) {
			throw new SignatureUtilException(e);
		} catch (InvalidKeyException e) {
			throw new SignatureUtilException(e);
		} catch (SignatureException e) {
			throw new SignatureUtilException(e);
		}
	}

	/**
	 * exception wrapper
	 */
	public static class SignatureUtilException extends RuntimeException {
		/**
		 * Unchecked wrapper that keeps the original checked exception as its cause.
		 */
		public SignatureUtilException(Throwable thr) {
			super(thr);
		}
	}
}
