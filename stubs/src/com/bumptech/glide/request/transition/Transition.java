// Stand-in for Glide 4's Transition type (no animation is run; loaders pass null).
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
