package app.archive.zip;

/**
 * 비트단위의 로테이션 연산 static 클래스.
 * 
 */
class BitRotate {
	
	/**
	 * value를 n비트만큼 왼쪽으로 순환 이동한다.
	 */
	public static int rotateLeft(int value, int n) {
		// Java masks shift counts to 5 bits, so n = 0 gives value | value, which is value itself.
		// Example: rotateLeft(0x80000001, 1) = 0x00000003.
		return (value << n) | (value >>> (32 - n));
	}

}
