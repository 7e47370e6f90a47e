package com.galbeto.threefan.view;

/**
 * Where the cards under the top card peek out from. None stacks them straight under it.
 */
public enum StackFrom {
    None, Top, Bottom
}
