package com.mivivo.buddy.webtv;

/**
 * Style of a caption. SRT files carry no styles, so FormatSRT leaves Caption.style null and this
 * class holds no state.
 */
public class Style {
}
