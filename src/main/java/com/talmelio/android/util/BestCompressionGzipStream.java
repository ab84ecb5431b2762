package com.talmelio.android.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

/**
 * GZIPOutputStream where the stream is always at best compression.
 * 
 */
public final class BestCompressionGzipStream extends GZIPOutputStream {

  /**
   * The GZIP header written by super() is not deflated, so the level set here covers every data
   * byte.
   */
  public BestCompressionGzipStream(OutputStream out) throws IOException {
    super(out);
    
    // GZIPOutputStream inherits from DeflaterOutputStream which has a
    // 'def' field (the Deflater), which has a 'setLevel' method.
    def.setLevel(Deflater.BEST_COMPRESSION);
  }

}
