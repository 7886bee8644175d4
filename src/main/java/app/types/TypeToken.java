/*
 * Wraps a reflected Type in Gson's canonical form and caches its raw class and hash code, so
 * tokens built from equal types compare equal and hash alike. Instances come from ofClass or
 * ofType, and checkNotNull rejects a null type.
 */
package app.types;

import java.lang.reflect.Type;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

public class TypeToken {

	final Type type;
	final Class rawType;
	final int hash;

	TypeToken(Type type) {
		this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
		rawType = $Gson$Types.getRawType(this.type);
		hash = this.type.hashCode();
	}

	public static TypeToken ofClass(Class cl) {
		return new TypeToken(cl);
	}

	public static TypeToken ofType(Type type) {
		return new TypeToken(type);
	}

	public final Class getRawType() {
		return rawType;
	}

	public final Type getType() {
		return type;
	}

	@Override
	public final boolean equals(Object other) {
		return (other instanceof TypeToken) && $Gson$Types.equals(type, ((TypeToken)other).type);
	}

	@Override
	public final int hashCode() {
		return hash;
	}

	@Override
	public final String toString() {
		return $Gson$Types.typeToString(type);
	}
}
