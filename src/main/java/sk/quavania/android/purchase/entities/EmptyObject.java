package sk.quavania.android.purchase.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer of a request whose returned object carries nothing the app reads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmptyObject {
}
