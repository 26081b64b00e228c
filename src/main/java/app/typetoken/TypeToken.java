/*
 * Wraps a reflective Type after canonicalizing it with Gson's internal helpers, computing its raw
 * class and hash once in the constructor. Two tokens are equal when Gson's type comparison
 * matches, and checkNotNull rejects a null type.
 */
package app.typetoken;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public class TypeToken {
	final Class<?> rawType;
	final Type type;
	final int hash;
	
	TypeToken(Type type) {
		this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
		this.rawType = $Gson$Types.getRawType(this.type);
		this.hash = this.type.hashCode();
	}
	
	/**
	 * Both factories share the constructor; fromClass only narrows the parameter type.
	 */
	public static TypeToken fromClass(Class<?> type) {
		return new TypeToken(type);
	}
	
	public static TypeToken fromType(Type type) {
		return new TypeToken(type);
	}
	
	public final Class<?> getRawType() {
		return rawType;
	}
	
	public final Type getType() {
		return type;
	}
	
	@Override
	public final boolean equals(Object o) {
		return o instanceof TypeToken && $Gson$Types.equals(type, ((TypeToken) o).type);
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
